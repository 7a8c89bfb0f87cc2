/*
 * Warns a guest that a guest account can be lost and suggests linking it, with a one-button
 * dialog. The static check can be called from any flow and reports the tap through a listener
 * whose methods default to doing nothing. Used as the screen handler, onCreate runs the same check
 * and closes the activity with RESULT_OK when the button is tapped.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.widget.DialogHelpers;

/**
 * Tells a guest that a guest account can be lost (link it to keep it) before going on. As a screen handler
 * (launch type 20) it asks and closes the screen.
 */
public class GuestCheck extends BaseActivityUi {

    public interface GuestCheckListener {
        /**
         * Defaults let a caller override only the callback it needs; the screen handler overrides
         * just onConfirm.
         */
        default void onConfirm(boolean check) {
        }

        default void onResult(boolean success) {
        }
    }

    public GuestCheck(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        check(activity, new GuestCheckListener() {
            @Override
            public void onConfirm(boolean check) {
                // Closes only after the tap, so the activity stays open as long as the dialog is
                // showing.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public static void check(Activity activity, final GuestCheckListener listener) {
        DialogHelpers.AlertDialogBuilder.createOneButton(activity,
                activity.getString(R.string.netease_mpay_oversea__login_guest_warnning) + "\n"
                        + activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single button always passes true, so a false argument never comes
                        // from this dialog.
                        listener.onConfirm(true);
                        // Both hooks run for the single button, onConfirm first; a listener
                        // overriding neither sees only the dialog.
                        listener.onResult(true);
                    }
                }).show();
    }
}
