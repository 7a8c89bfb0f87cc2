/*
 * Shows a two-button AlertDialog whose message is the display name, wiring in the caller's button
 * listeners, dismiss listener and cancel setting.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks to go on with an account (its name; its icon is fetched by the page if wanted). */
public class ConfirmDialog {
    private final Activity activity;
    private final String displayName;
    final String iconUrl;

    public ConfirmDialog(Activity activity, String displayName, String iconUrl) {
        this.activity = activity;
        this.displayName = displayName;
        this.iconUrl = iconUrl;
    }

    /**
     * Creates and shows the dialog at once and returns it so the caller can close it; the dismiss
     * listener runs however it closes, after a button press or, when cancelable is true, a
     * back-key cancel.
     */
    public AlertDialog show(String positive, DialogInterface.OnClickListener positiveListener, String negative,
                            DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener,
                            boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(displayName)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setOnDismissListener(dismissListener)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
