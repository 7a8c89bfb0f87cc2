/*
 * Runs a login request off the main thread and reports the outcome on the main thread. execute
 * starts a worker thread that calls executeLogin, stores the returned account and tokens through
 * saveLogin, then posts the result to the main looper. There ApiCallback2 receives onSuccess,
 * onLogout for an expired login, or onError. Subclasses may override executeLogin to send a
 * different request while keeping the same threading and storage.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 登录请求: 在工作线程登录, 在主线程回调 ApiCallback2 (登录过期走 onLogout)
 */
public class ApiRequest2 {
    protected final Activity activity;
    protected final String gameId;
    protected final LoginParams requestParams;
    protected final boolean requestOptions;
    private final ApiCallback2 callback;

    public ApiRequest2(Activity activity, String gameId, LoginParams params, boolean options, ApiCallback2 callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.requestParams = params;
        this.requestOptions = options;
        this.callback = callback;
    }

    protected LoginInfo executeLogin(ApiClient.ApiStep step) throws ApiException {
        // Sends a LoginRequest built from the stored params and options, with null as its second
        // argument, through a RequestExecutor bound to this activity, game id and the given step.
        return new RequestExecutor<LoginInfo>(activity, gameId, step).execute(new LoginRequest(requestParams, null, requestOptions));
    }

    /** the logged-in account is kept; a new token for the same user replaces the stored one */
    private void saveLogin(LoginInfo info) {
        LoginService store = new ServiceFactory(activity, gameId).getLoginService();
        AccountInfo2 account = store.loadAccount();
        String userId = String.valueOf(info.id);
        // A new account record is built only when none is stored or the stored one belongs to
        // another user; since the id is compared as a string, id 42 matches a stored userId "42"
        // and keeps the existing record.
        if (account == null || !userId.equals(account.userId)) {
            account = new AccountInfo2.AccountBuilder(userId, info.account, null, info.nickname, null, null,
                    info.pendingTypes, null).withEmail(info.email).build();
            account.account = info.account;
            account.type = info.loginType;
        }
        // Both tokens are replaced on either path, so a kept account still ends up with the fresh
        // login's tokens.
        account.token = info.token;
        account.loginToken = info.loginToken;
        store.saveAccount(account);
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginInfo info = null;
                ErrorInfo error = null;
                try {
                    info = executeLogin(new ApiClient.ApiStep(activity, gameId));
                    // saveLogin runs only if executeLogin returned without an ApiException, so a
                    // failed login leaves the stored account untouched.
                    saveLogin(info);
                } catch (ApiException e) {
                    error = e.errorInfo;
                }
                // Final copies so the Runnable posted to the main thread can capture the outcome.
                final LoginInfo result = info;
                final ErrorInfo failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // No failure means the login and the save both finished; the expired-login
                        // check comes before the generic error so those failures reach onLogout
                        // instead of onError.
                        if (failure == null) {
                            callback.onSuccess(result.account, result, true);
                        } else if (failure.isLoginExpired()) {
                            callback.onLogout(failure);
                        } else {
                            callback.onError(failure.code, failure);
                        }
                    }
                });
            }
        }, "mpay-login").start();
    }
}
