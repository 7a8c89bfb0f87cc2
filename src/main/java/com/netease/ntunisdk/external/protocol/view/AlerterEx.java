/*
 * Shows a two-button alert on the stored activity, using caller-supplied texts and listeners.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlerterEx {

    private final Activity mActivity;

    public AlerterEx(Activity activity) {
        mActivity = activity;
    }

    public void alert(String title, String message, String okText, DialogInterface.OnClickListener okListener,
                      String cancelText, DialogInterface.OnClickListener cancelListener) {
        // Not cancelable, so back presses and outside taps do nothing and the user must choose one
        // of the two buttons.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(false)
                .show();
    }
}
