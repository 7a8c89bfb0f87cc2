package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Keeps a screen's content out of the display cutout (notch): {@link #regions} holds the notch of each side
 * (left, top, right, bottom) and {@link #applyRegions} pads the content by them.
 */
public abstract class NotchHandler {
    protected NotchRegion[] regions;

    protected abstract boolean isMiuiNotch(Context context);

    protected abstract int getNotchHeight(Context context, Window window);

    public abstract void applyNotch(Context context, Window window, NotchRegion[] regions);

    protected void applyRegions(Context context, Window window, NotchRegion[] regions) {
        if (window == null || regions == null) {
            return;
        }
        int[] padding = new int[4];
        for (int i = 0; i < regions.length && i < padding.length; i++) {
            padding[i] = regions[i] == null ? 0 : regions[i].height;
        }
        View content = window.getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }
}
