/*
 * Posts the user id, the token and the login type's server id to the unbind endpoint. The answer's
 * remaining login type ids become an UnbindResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解绑账号的一个登录方式, 返回 {"user": {"login_types": [...]}} (解绑后仍绑定的登录方式)
 */
public class UnbindRequest extends ApiRequest<UnbindResult> {
    private final String userId;
    private final String token;
    private final LoginType loginType;

    public UnbindRequest(String userId, String token, LoginType loginType) {
        super(1, "/api/users/unbind");
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("user_id", userId));
        pairs.add(new NameValuePair2("token", token));
        pairs.add(new NameValuePair2("login_type", String.valueOf(loginType.getServerId())));
        return pairs;
    }

    @Override
    protected UnbindResult parseResponse(Context context, JSONObject json) {
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        JSONObject user = json.optJSONObject("user");
        JSONArray ids = user == null ? null : user.optJSONArray("login_types");
        // A missing user object or login_types array gives an empty list, not null. For example
        // [2, 5] gives two types through LoginType.fromId, and a non-numeric entry reads as 0
        // through optInt.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            types.add(LoginType.fromId(ids.optInt(i)));
        }
        return new UnbindResult(types);
    }
}
