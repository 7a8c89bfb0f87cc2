/*
 * Turns quick login on or off for one account. doRequest takes the token from the current step's
 * account info and builds the request with the user id, account and flag. It runs the request
 * through RequestExecutor, and the callback gets the parsed TokenData.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户中心开关当前账号的快速登录; 服务器返回的 token 交给回调 (没有时为 null)
 */
public class QuickLoginTask extends ApiRequest3<TokenData> {
    private final String userId;
    private final String account;
    private final boolean enable;

    public QuickLoginTask(Activity activity, String gameId, String userId, String account, boolean enable,
                          RequestCallback<TokenData> callback) {
        super(activity, gameId, null, callback);
        this.userId = userId;
        this.account = account;
        this.enable = enable;
    }

    @Override
    protected TokenData doRequest(ApiStep step) throws ApiException {
        // The token comes from the step when the request runs, not from the constructor.
        QuickLoginRequest request = new QuickLoginRequest(step.getAccountInfo().token, userId, account, enable);
        return new RequestExecutor<TokenData>(activity, gameId, step).execute(request);
    }

    static class QuickLoginRequest extends ApiRequest<TokenData> {
        private final String token;
        private final String userId;
        private final String account;
        private final boolean enable;

        QuickLoginRequest(String token, String userId, String account, boolean enable) {
            // The first super argument is 1, the same as in QueryRequest.
            super(1, "/api/users/quick_login");
            this.token = token;
            this.userId = userId;
            this.account = account;
            this.enable = enable;
        }

        @Override
        protected ArrayList<NameValue> buildParams(Context context) {
            ArrayList<NameValue> pairs = new ArrayList<NameValue>();
            pairs.add(new NameValuePair2("user_id", userId));
            pairs.add(new NameValuePair2("token", token));
            pairs.add(new NameValuePair2("account", account));
            // The flag is sent as "1" for true and "0" for false.
            pairs.add(new NameValuePair2("enable", enable ? "1" : "0"));
            return pairs;
        }

        @Override
        protected TokenData parseResponse(Context context, JSONObject json) {
            String token = getString(json, "token");
            // A reply without a token gives null rather than an empty TokenData, so callers must
            // check for null.
            return token == null ? null : new TokenData(token);
        }
    }
}
