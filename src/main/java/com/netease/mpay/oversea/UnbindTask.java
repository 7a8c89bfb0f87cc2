/*
 * Runs UnbindRequest for one user, token and login type through the request executor, and hands
 * the UnbindResult to the callback.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/**
 * 解绑当前账号的一个登录方式 (绑定页)
 */
public class UnbindTask extends ApiRequest3<UnbindResult> {
    private final String userId;
    private final String token;
    private final LoginType loginType;

    public UnbindTask(Activity activity, String gameId, String userId, String token, LoginType loginType,
                      RequestCallback<UnbindResult> callback) {
        super(activity, gameId, userId, callback);
        // The loading indicator appears as soon as the task is built, before it runs.
        setLoading(LoadingManager.getInstance().show(activity));
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
    }

    @Override
    protected UnbindResult doRequest(ApiStep step) throws ApiException {
        OverseaLog.debug("unbind " + loginType.getTypeName() + " of " + userId);
        return new RequestExecutor<UnbindResult>(activity, gameId, step).execute(new UnbindRequest(userId, token, loginType));
    }
}
