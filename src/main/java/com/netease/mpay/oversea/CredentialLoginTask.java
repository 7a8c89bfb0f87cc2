/*
 * Logs in with either account and password (mode 1) or account and token (mode 2), using the
 * session token from the ApiRequest3 step. Call one of the with* builders before the request runs;
 * otherwise mode stays 0 and the credentials stay null. After the login succeeds,
 * updateBindingInfo loads the stored account. If that account belongs to this app, or the server
 * returned a display name, it may refresh the ids through a profile request and then saves a
 * rebuilt account record.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class CredentialLoginTask extends ApiRequest3<LoginResult> {
    private String account, password;
    private int mode;
    private String appId;
    private String channelId;

    public CredentialLoginTask(Activity activity, String hostName, String gameId, String channelId, AccountCallback<LoginResult> callback) {
        super(activity, hostName, gameId, callback);
        this.appId = gameId;
        this.channelId = channelId;
    }

    public CredentialLoginTask withAccountLogin(String account, String password) {
        this.account = account;
        this.password = password;
        mode = 1;
        return this;
    }

    public CredentialLoginTask withTokenLogin(String account, String token) {
        this.account = account;
        this.password = token;
        // The token travels in the password field; only mode tells the server which kind it is.
        mode = 2;
        return this;
    }

    @Override
    protected LoginResult doRequest(ApiRequest3.ApiStep step) throws ApiException {

        LoginRequest2 request = new LoginRequest2(mode, account, password, step.getSession().token, appId, channelId);
        LoginResult result = (LoginResult) new RequestExecutor<LoginResult>(activity, hostName, step).execute(request);
        updateBindingInfo(step, result);
        return result;
    }

    private void updateBindingInfo(ApiRequest3.ApiStep step, LoginResult result) throws ApiException {
        LoginService loginService = new ServiceFactory(activity, hostName).getLoginService();
        final AccountInfo2 accountInfo2 = loginService.loadAccount();
        // With no stored account there is nothing to update, so the login is reported as error
        // 10018.
        if (accountInfo2 == null) {
            throw new ApiException(new ErrorInfo(10018, null));
        }

        boolean isSameApp = accountInfo2.appId.equals(appId);
        boolean isUpdateApp = !TextUtils.isEmpty(result.displayName);
        if (isSameApp || isUpdateApp) {
            if (!TextUtils.isEmpty(accountInfo2.displayName)) {
                // Profile failures are swallowed; token, userId and openId then keep their loaded
                // values.
                try {
                    String rawToken = step.getSession().token;
                    AccountDetail detail = new RequestExecutor<AccountDetail>(activity, hostName, step).execute(new ProfileRequest(rawToken, accountInfo2.appId, accountInfo2.displayName));
                    accountInfo2.token = detail.token;
                    accountInfo2.userId = detail.userId;
                    accountInfo2.openId = detail.openId;
                } catch (Throwable e) {
                }
            }
            // A display name from the login result wins over the stored one.
            AccountInfo2.AccountBuilder builder = new AccountInfo2.AccountBuilder(accountInfo2.appId,
                    TextUtils.isEmpty(result.displayName)? accountInfo2.displayName:result.displayName,
                    accountInfo2.accountType,
                    accountInfo2.account,
                    accountInfo2.region,
                    accountInfo2.token,
                    accountInfo2.userId,
                    accountInfo2.extra
            );
            AccountInfo2 info2 = builder
                    .withOpenId(accountInfo2.openId)
                    .withMobile(accountInfo2.mobile)
                    .withNickname(accountInfo2.nickname)
                    .withAvatar(accountInfo2.avatar)
                    .withEmail(accountInfo2.email)
                    .withStatus(accountInfo2.status)
                    .copyFrom(accountInfo2)
                    .build();
            // Skipped entirely when the account is from another app and the result carries no
            // display name.
            step.owner.getAccountStore().saveAccount(info2);
        }
    }
}
