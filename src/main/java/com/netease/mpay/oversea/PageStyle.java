package com.netease.mpay.oversea;

/** How a menu entry of the user centre is drawn. */
public class PageStyle {
    public static final PageStyle DEFAULT_STYLE = new PageStyle(false);

    public final boolean compact;

    public PageStyle(boolean compact) {
        this.compact = compact;
    }
}
