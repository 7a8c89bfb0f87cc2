/*
 * Shows a message dialog with up to two buttons for the scanner screens, bound to one activity.
 */
package com.netease.mpay.oversea.scan.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Alerters {
    private final Activity mActivity;

    public Alerters(Activity activity) {
        mActivity = activity;
    }

    public void alert(String msg, String positive, String negative, DialogInterface.OnClickListener positiveListener,
                      DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Showing a dialog on a finishing activity can fail with a window error, so the alert is
        // silently dropped then. A null activity is dropped the same way.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(msg).setCancelable(cancelable);
        // A null label leaves that button out, so one call can make a one-button or a two-button
        // dialog.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }
}
