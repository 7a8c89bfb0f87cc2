/*
 * Pairs a link color with an underline flag. The constructor is package-private, so code outside
 * this package gets styles from of() (privacy color, underlined) or from SpanStyles (popup color,
 * plain).
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;

import com.netease.mpay.oversea.R;

/** How the tags of a {@link NtSdkTagParser} text look. */
public class TagStyle {
    public final int linkColor;
    public final boolean underline;

    TagStyle(int linkColor, boolean underline) {
        this.linkColor = linkColor;
        this.underline = underline;
    }

    public static TagStyle of(Context context) {
        return new TagStyle(context.getResources().getColor(R.color.netease_mpay_oversea__login_privacy), true);
    }
}
