/*
 * Asks the login type's own endpoint to begin a web login. RedirectRequest posts the type's server
 * id and turns the answer into a LoginRedirect holding the code and URL, which the callback
 * receives.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 网页登录开始: 向登录方式的接口要登录 code 和要打开的页面 (LoginFlowActivity)
 */
public class StartLoginTask extends ApiRequest3<LoginRedirect> {
    private final LoginType loginType;

    public StartLoginTask(Activity activity, String gameId, LoginType loginType, RequestCallback<LoginRedirect> callback) {
        super(activity, gameId, "", callback);
        this.loginType = loginType;
    }

    @Override
    protected LoginRedirect doRequest(ApiStep step) throws RequestException {
        return new RequestExecutor<LoginRedirect>(activity, hostName, step).execute(new RedirectRequest(loginType));
    }

    static class RedirectRequest extends ApiRequest<LoginRedirect> {
        private final LoginType loginType;

        RedirectRequest(LoginType loginType) {
            // The endpoint path comes from the login type, so each type calls its own API.
            super(1, loginType.apiPath);
            this.loginType = loginType;
        }

        @Override
        protected ArrayList<NameValue> buildParams(Context context) {
            ArrayList<NameValue> pairs = new ArrayList<NameValue>();
            // The server id is sent as decimal text under login_type.
            pairs.add(new NameValuePair2("login_type", String.valueOf(loginType.getServerId())));
            return pairs;
        }

        @Override
        protected LoginRedirect parseResponse(Context context, JSONObject json) {
            // A missing code or url becomes null rather than an empty string, because optString is
            // given null as the fallback.
            return new LoginRedirect(json.optString("code", null), json.optString("url", null));
        }
    }
}
