/*
 * Builds an UpdatePasswordRequest from the stored account, secret, mode and scene, takes the user
 * id from the step's account info, and runs it through RequestExecutor. A withMode call picks the
 * mode before the task runs.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class AccountLoginTask extends ApiRequest3<TokenData> {

    private String account;
    private String secret;
    private int loginMode;
    private LoginScene loginType;

    public AccountLoginTask(Activity activity, String account, String secret,LoginScene loginType, RequestCallback<TokenData> callback) {
        super(activity, SdkContext.getInstance().getGameId(), "", callback);
        this.account = account;
        this.secret = secret;
        this.loginType = loginType;
    }

    @Override
    protected TokenData doRequest(ApiStep step) throws RequestException {
        String accountId = step.getAccountInfo().userId;
        return new RequestExecutor<TokenData>(activity, hostName, step).execute(new UpdatePasswordRequest(accountId, account, secret, loginMode, loginType));
    }

    /**
     * Stores getOpTypeThird as the mode and returns this so it can be chained after construction.
     * If neither with-call is made, loginMode keeps the int default of 0.
     */
    public AccountLoginTask withModeOne() {
        loginMode = UpdatePasswordRequest.getOpTypeThird();
        return this;
    }

    public AccountLoginTask withModeTwo() {
        loginMode = UpdatePasswordRequest.getOpTypeSecond();
        return this;
    }
}
