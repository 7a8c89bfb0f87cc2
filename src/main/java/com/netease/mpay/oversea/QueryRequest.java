/*
 * Looks up an account by mode and value: the five constructor values are sent as mode, value,
 * token, app_id and channel_id to the query endpoint, and the token in the reply is wrapped in a
 * TokenData.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按模式查询账号 (ModeQueryTask), 返回登录 token
 */
public class QueryRequest extends ApiRequest<TokenData> {
    private final int mode;
    private final String value;
    private final String token;
    private final String appId;
    private final String channelId;

    public QueryRequest(int mode, String value, String token, String appId, String channelId) {
        super(1, "/api/users/query");
        this.mode = mode;
        this.value = value;
        this.token = token;
        this.appId = appId;
        this.channelId = channelId;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        // The mode is sent as its decimal string, so 3 becomes "3".
        pairs.add(new NameValuePair2("mode", String.valueOf(mode)));
        pairs.add(new NameValuePair2("value", value));
        pairs.add(new NameValuePair2("token", token));
        pairs.add(new NameValuePair2("app_id", appId));
        pairs.add(new NameValuePair2("channel_id", channelId));
        return pairs;
    }

    @Override
    protected TokenData parseResponse(Context context, JSONObject json) {
        // Unlike QuickLoginRequest, a reply without a token still gives a TokenData, which holds
        // null.
        return new TokenData(json.optString("token", null));
    }
}
