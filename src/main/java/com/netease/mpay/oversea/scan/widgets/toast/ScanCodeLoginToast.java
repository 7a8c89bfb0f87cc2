package com.netease.mpay.oversea.scan.widgets.toast;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/** One tip toast at a time, shown at the top of the screen. */
public class ScanCodeLoginToast {
    private static Toast sToast;

    public static void toastAt(Activity activity, String text, int xOffset, int yOffset) {
        cancelToast();
        sToast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        sToast.show();
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
