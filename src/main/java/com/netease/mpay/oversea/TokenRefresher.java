/*
 * Refreshes the saved login by sending a token login for the account loaded from storage when the
 * refresher is created. refresh adds the user id, the token and, when known, the account type as
 * extra parameters, runs the request and maps its outcome to the callback. Failures and errors
 * both become onFailure, a logout becomes onLogout, and success rebuilds a User from the response
 * and the stored account. Every callback use checks for null, so refresh can be called without
 * one.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;

public class TokenRefresher {

    protected AccountInfo2 account;

    protected Activity activity;

    public TokenRefresher(Activity ctx) {
        activity = ctx;
        ServiceFactory factory = new ServiceFactory(ctx, SdkContext.getInstance().getGameId());
        LoginService loginService = factory.getLoginService();
        // A snapshot taken once here; if nothing is stored, refresh reports failure at once
        // without sending a request.
        account = loginService.loadAccount();
    }

    public void refresh(RefreshCallback refreshCallback) {
        if (account == null) {
            if (refreshCallback != null) {
                refreshCallback.onFailure();
            }
            return;
        }

        ArrayList extraParams = new ArrayList<>();
        extraParams.add(new NameValuePair2("user_id", account.userId));
        extraParams.add(new NameValuePair2("token", account.token));
        // The account type is left out when it is UNKNOWN.
        if (account.type != LoginType.UNKNOWN) {
            extraParams.add(new NameValuePair2("account_type", account.type.getId() + ""));
        }

        ApiRequest2 apiRequest = new ApiRequest2(activity, SdkContext.getInstance()
                .getGameId(), LoginParams.create(LoginType.TOKEN,
                account.loginToken, null, null, null, true,
                LoginScene.REFRESH, extraParams), false,
                new ApiCallback2() {

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (refreshCallback != null) {
                            refreshCallback.onFailure();
                        }
                    }

                    @Override
                    public void onError(int code, ErrorInfo errorInfo) {
                        if (refreshCallback != null) {
                            refreshCallback.onFailure();
                        }
                    }

                    // The String account parameter shadows the field, which is therefore reached
                    // through TokenRefresher.this; the string is passed to User unchanged.
                    @Override
                    public void onSuccess(String account, LoginInfo info,
                                          boolean isLast) {
                        ServiceFactory refServiceFactory = new ServiceFactory(activity,
                                SdkContext.getInstance().getGameId());
                        LoginService refLoginService = refServiceFactory.getLoginService();
                        // Reloads the stored account instead of reusing the snapshot from
                        // construction, and replaces the field with it.
                        TokenRefresher.this.account = refLoginService.loadAccount();
                        if (TokenRefresher.this.account != null) {
                            // When a stored account exists its type overrides the response's login
                            // type, and that type's server id goes into the User.
                            info.loginType = TokenRefresher.this.account.type;
                        }

                        if (refreshCallback != null) {
                            // The user name comes from the stored account, or is null when none
                            // could be loaded.
                            User user = new User(
                                    info.id,
                                    info.loginToken,
                                    TokenRefresher.this.account != null ? TokenRefresher.this.account.account
                                            : null,
                                    info.loginType.getServerId(),
                                    account,
                                    info.minorStatus,
                                    info.isoCode,
                                    info.needBindEmail,
                                    LoginType.toIds(info.boundTypes),
                                    info.securityEmail);
                            refreshCallback.onSuccess(user);
                        }
                    }

                    @Override
                    public void onLogout(ErrorInfo errorInfo) {
                        if (refreshCallback != null) {
                            refreshCallback.onLogout();
                        }
                    }
                });
        apiRequest.execute();
    }
}
