/*
 * Shows a confirm dialog built by DialogHelpers, with the guest-switch tip text and localized
 * confirm and cancel labels, and reports the player's choice to a VerifyCallback: confirm runs
 * onSuccess and cancel runs onCancel. The builder makes the dialog non-cancelable, so back presses
 * and outside touches do not close it. No tracking is set, so button presses are not logged as
 * events.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.widget.DialogHelpers;

/** Asks a guest to confirm an action that leaves the guest account (restore another account). */
public class VerifyDialog {

    public interface VerifyCallback {
        void onSuccess();

        void onCancel();

        void onError(ErrorInfo error);
    }

    /**
     * The callback is used inside both click listeners without a null check, so it must be
     * non-null by the time the player presses a button.
     */
    public void show(Activity activity, String gameId, String channelId, Object user, final VerifyCallback callback) {
        DialogHelpers.AlertDialogBuilder.createConfirm(activity,
                activity.getString(R.string.netease_mpay_oversea__login_guest_switch_tips),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSuccess();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }
}
