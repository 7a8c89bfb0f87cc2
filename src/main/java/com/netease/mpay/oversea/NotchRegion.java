package com.netease.mpay.oversea;

import android.graphics.Rect;

/** The part of the screen a display cutout (notch) covers, on one side of the screen. */
public class NotchRegion {
    public int height;
    public int type;
    public Rect rect;
}
