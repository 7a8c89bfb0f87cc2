/*
 * Handles the answer to the startup bind request. On success it records the answer, starts account
 * sync and then either logs in directly or runs the guest check. On failure it shows an error
 * dialog whose retry listener keeps this callback and the error.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.GuestCheck;
import com.netease.mpay.oversea.widget.DialogHelpers;

class StartupCallback implements RequestCallback<BindResponse> {
    final LoginFlow loginFlow;
    final Activity activity;
    final Runnable runnable;
    final SdkContext.FailureCallback callback;

    StartupCallback(LoginFlow loginFlow, Activity activity, Runnable runnable, SdkContext.FailureCallback callback) {
        this.loginFlow = loginFlow;
        this.activity = activity;
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onSuccess(BindResponse data) {
        LoadingManager.getInstance().dismiss();

        // The debug flag and the answer are stored before the sync starts and before the recovery
        // check reads the session.
        SdkContext.getInstance().setDebug(data.debugMode);
        SdkContext.getSession().setBindResponse(data);

        AccountSyncManager.getInstance().sync(activity.getApplicationContext());
        // With recovery skipped, account login is switched off before verifyAndLogin runs;
        // otherwise GuestCheck gets a listener that wraps this callback.
        if (SdkContext.getSession().isRecoverySkipped(activity)) {
            SdkContext.getSettings().setAccountLoginEnabled(false);
            loginFlow.verifyAndLogin(activity, runnable, callback);
        } else {
            GuestCheck.check(activity, new RecoveryDialogListener(this));
        }
    }

    @Override
    public void onFailure(final int error, final ErrorInfo errorInfo) {
        boolean isNetConnected = CommonUtils.NetworkChecker.isNetworkAvailable(activity);
        // Login state is cleared only when the network is up; a failure while offline leaves it in
        // place before the dialog shows.
        if (isNetConnected) {
            SdkContext.getInstance().clearLoginState(activity);
        }
        // 弹出提示框
        DialogHelpers.AlertDialogBuilder.create(activity, errorInfo, new FailureRetryListener(this, error, errorInfo)).show();
    }
}
