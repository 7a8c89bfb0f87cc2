package com.netease.mpay.oversea;

/**
 * The caller's listener of a login screen. It travels with {@link com.netease.mpay.oversea.ui.TransmissionData.LoginData}
 * under a key; each hook is optional.
 */
public abstract class LoginCallback2 {
    private boolean autoClose;

    public LoginCallback2 setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void onSuccess(LoginInfo loginInfo) {
    }

    public void onLoginSuccess(User user) {
    }

    public void onDialogFinish(User user) {
    }

    public void onUserLogout() {
    }

    public void onComplete() {
    }

    public void onFailure(int code, String message, int flag) {
        OverseaLog.debug("login failure: " + code + ", " + message);
    }

    public void onScanFinish(int code, String msg) {
    }
}
