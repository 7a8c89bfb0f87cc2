package com.netease.mpay.oversea;

import android.graphics.Rect;

/** A notch a device reports through its own resources (NotchAdapter). */
public class NotchCutout extends NotchRegion {

    public void configure(int height, int type, Rect rect) {
        this.height = height;
        this.type = type;
        this.rect = rect;
    }
}
