/*
 * A NotchHandler that detects a notch through a system property below API 28 and sizes it from the
 * framework dimen "notch_height". getNotchHeight also stores a cutout in regions as a side effect.
 * Portrait orientation (1) puts a top-edge rectangle in slot 1; any other orientation puts a
 * left-edge rectangle in slot 0. A zero height falls back to WindowHelper's default. applyNotch
 * hands the regions straight to applyRegions.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;

public class NotchAdapter extends NotchHandler {
    @Override
    protected boolean isMiuiNotch(Context context) {
        boolean miuiNotch = false;
        try {
            // The property is consulted only below API 28; any failure gives false.
            if (Build.VERSION.SDK_INT < 28) {
                if (1 == CommonUtils.getSystemPropertyInt("ro.miui.notch", 0)) {
                    miuiNotch = true;
                }
            }
        } catch (Throwable th) {
            // ignore
        }
        return miuiNotch;
    }

    @Override
    protected int getNotchHeight(Context context, final Window window) {
        int notchH = 0;
        try {
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchH = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                notchH = 0;
            }
            // Regions are stored even when the height is 0, before the fallback below.
            if (context.getResources().getConfiguration().orientation == 1) {
                NotchCutout notchArea = new NotchCutout();
                notchArea.configure(notchH, 2, new Rect(0, 0, 0, notchH));
                this.regions = new NotchCutout[] {
                        null, notchArea, null, null
                };
            } else {
                NotchCutout notchArea = new NotchCutout();
                notchArea.configure(notchH, 2, new Rect(0, 0, notchH, 0));
                this.regions = new NotchCutout[] {
                        notchArea, null, null, null
                };
            }

        } catch (Throwable th) {
        }
        // Also covers a lookup that threw, since notchH then stays 0.
        if (notchH <= 0) {
            notchH = WindowHelper.getDefaultHeight(context, 0);
        }
        return notchH;
    }

    @Override
    public void applyNotch(Context context, final Window window, final NotchRegion[] regions) {
        applyRegions(context, window, regions);
    }
}
