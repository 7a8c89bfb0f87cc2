package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.GuestCheck;

class RecoveryDialogListener implements GuestCheck.GuestCheckListener {
    final StartupCallback loginCallback;

    RecoveryDialogListener(StartupCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onConfirm(boolean check) {
        SdkContext.getSettings().setAccountLoginEnabled(false);
        loginCallback.loginFlow.verifyAndLogin(loginCallback.activity, loginCallback.runnable, loginCallback.callback);
    }
}
