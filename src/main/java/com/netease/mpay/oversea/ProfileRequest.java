/*
 * Fetches an account's profile within one app: the constructor's token, app id and user name go
 * out as the parameters token, app_id and user_name, and AccountDetail.parse turns the reply JSON
 * into the result.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 账号在某个应用里的资料 (CredentialLoginTask): 该应用下的 token、用户 id 与 open id
 */
public class ProfileRequest extends ApiRequest<AccountDetail> {
    private final String token;
    private final String appId;
    private final String userName;

    public ProfileRequest(String token, String appId, String userName) {
        // The first super argument is 0 here, while QueryRequest and QuickLoginRequest pass 1.
        super(0, "/api/users/profile");
        this.token = token;
        this.appId = appId;
        this.userName = userName;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("token", token));
        pairs.add(new NameValuePair2("app_id", appId));
        pairs.add(new NameValuePair2("user_name", userName));
        return pairs;
    }

    @Override
    protected AccountDetail parseResponse(Context context, JSONObject json) {
        return AccountDetail.parse(json);
    }
}
