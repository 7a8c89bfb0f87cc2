/*
 * Logs in with a token passed to the constructor, reusing ApiRequest2's request flow through
 * executeLogin.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class QrLoginTask extends ApiRequest2 {
    private String token;

    public QrLoginTask(Activity activity, LoginParams params, String token, ApiCallback2 callback) {
        super(activity, SdkContext.getInstance().getGameId(), params, true, callback);
        this.token = token;
    }

    @Override
    protected LoginInfo executeLogin(ApiClient.ApiStep token) throws ApiException {
        RequestExecutor<LoginInfo> loginExec = new RequestExecutor<LoginInfo>(activity, gameId, token);
        LoginInfo loginInfo = loginExec.execute(new LoginRequest(requestParams, this.token , requestOptions));
        return loginInfo;
    }
}
