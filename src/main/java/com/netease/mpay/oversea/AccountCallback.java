/*
 * Base callback for account requests that splits a failure on ErrorInfo.isLoginExpired into two
 * chains of overridable hooks. Each hook by default passes to the next until both chains end in
 * the empty onError. A subclass overrides whichever level it needs, and an override that does not
 * call super stops the later hooks from running. An account switch falls through onSwitchAccount
 * to onLoginSuccess in the same way.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/**
 * 账号相关请求的回调: 登录过期走 onAuthError → onTokenError → onAccountError → onLoginError → onError,
 * 其它失败走 onRequestFailure → onErrorWithCode → onCodeFailure → onFailure(ErrorInfo) → onError
 */
public abstract class AccountCallback<T> implements RequestCallback<T> {
    protected final Activity activity;
    protected final String gameId;
    protected final LoginScene scene;

    protected AccountCallback(Activity activity, String gameId, LoginScene scene) {
        this.activity = activity;
        this.gameId = gameId;
        this.scene = scene;
    }

    @Override
    public void onFailure(int code, ErrorInfo error) {
        // The error must be non-null because it is dereferenced here to choose the branch.
        if (error.isLoginExpired()) {
            onAuthError(error);
        } else {
            onRequestFailure(code, error);
        }
    }

    public void onAuthError(ErrorInfo error) {
        onTokenError(error);
    }

    public void onTokenError(ErrorInfo error) {
        onAccountError(error);
    }

    public void onAccountError(ErrorInfo error) {
        onLoginError(error);
    }

    public void onLoginError(ErrorInfo error) {
        onError(error);
    }

    public void onRequestFailure(int code, ErrorInfo error) {
        onErrorWithCode(code, error);
    }

    public void onErrorWithCode(int code, ErrorInfo error) {
        onCodeFailure(code, error);
    }

    public void onCodeFailure(int code, ErrorInfo error) {
        onFailure(error);
    }

    public void onFailure(ErrorInfo error) {
        onError(error);
    }

    /**
     * Both failure chains end here, and it does nothing unless overridden, so a subclass that
     * overrides no hook sees no failure.
     */
    public void onError(ErrorInfo error) {
    }

    /** the server answered with another account than the one asked for */
    public void onAccountSwitched(String userId, LoginInfo info) {
        onSwitchAccount(userId, info);
    }

    public void onSwitchAccount(String userId, LoginInfo info) {
        onLoginSuccess(userId, info);
    }

    public void onLoginSuccess(String userId, LoginInfo info) {
    }

    public void onRedirect(String url, LoginInfo info) {
    }

    public void onTip(String tip, LoginInfo info) {
    }
}
