/*
 * Posts an account sign-in to a fixed endpoint, with either a password (mode 1) or an account
 * token (any other mode). It wraps the parsed login and the server's display name in a
 * LoginResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录 (CredentialLoginTask): mode 1 账号 + 密码, mode 2 账号 + token; 结果带账号的显示名
 */
public class LoginRequest2 extends ApiRequest<LoginResult> {
    private final int mode;
    private final String account;
    private final String secret;
    private final String token;
    private final String appId;
    private final String channelId;

    public LoginRequest2(int mode, String account, String secret, String token, String appId, String channelId) {
        super(1, "/api/users/login/v2/account");
        this.mode = mode;
        this.account = account;
        this.secret = secret;
        this.token = token;
        this.appId = appId;
        this.channelId = channelId;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("mode", String.valueOf(mode)));
        pairs.add(new NameValuePair2("account", account));
        // The mode picks the field name for the secret: mode 1 sends it as password, and mode 2 or
        // any other value sends it as account_token.
        pairs.add(new NameValuePair2(mode == 1 ? "password" : "account_token", secret));
        // Unlike LoginRequest, this request adds every field even when the value is null or empty.
        pairs.add(new NameValuePair2("token", token));
        pairs.add(new NameValuePair2("app_id", appId));
        pairs.add(new NameValuePair2("channel_id", channelId));
        return pairs;
    }

    @Override
    protected LoginResult parseResponse(Context context, JSONObject json) throws JSONException {
        // optString with a null fallback leaves displayName null when the response has no
        // display_name.
        return new LoginResult(LoginResultParser.parse(json), json.optString("display_name", null));
    }
}
