/*
 * Holds one locally remembered account and converts it to and from a flat JSON object with
 * snake_case keys, and into an AccountInfo2 for login. toJson and fromJson use the same nine keys,
 * so a record survives a round trip. Missing keys come back as null strings and zero numbers.
 */
package com.netease.mpay.oversea;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机登录过的账号 (快速登录、切换账号、云备份)
 */
public class AccountRecord {
    public String accountId;
    public int loginType;
    public String account;
    public String primaryToken;
    public String secondaryToken;
    public String server;
    public String role;
    public String source;
    public long loginTime;

    public JSONObject toJson() throws JSONException {
        // put with a null value removes the key, so null fields are absent from the JSON and read
        // back as null.
        return new JSONObject().put("account_id", accountId).put("login_type", loginType).put("account", account)
                .put("primary_token", primaryToken).put("secondary_token", secondaryToken).put("server", server)
                .put("role", role).put("source", source).put("login_time", loginTime);
    }

    public static AccountRecord fromJson(JSONObject json) {
        AccountRecord record = new AccountRecord();
        record.accountId = json.optString("account_id", null);
        record.loginType = json.optInt("login_type");
        record.account = json.optString("account", null);
        record.primaryToken = json.optString("primary_token", null);
        record.secondaryToken = json.optString("secondary_token", null);
        record.server = json.optString("server", null);
        record.role = json.optString("role", null);
        record.source = json.optString("source", null);
        record.loginTime = json.optLong("login_time");
        return record;
    }

    /** the record as an account: its user id (primaryToken) and token (secondaryToken) */
    public AccountInfo2 toAccountInfo() {
        // The token, account and type are assigned after build, so they replace whatever the
        // builder set for them.
        AccountInfo2 info = new AccountInfo2.AccountBuilder(primaryToken, account, null, account, null, null, null, null)
                .build();
        info.token = secondaryToken;
        info.account = account;
        info.type = LoginType.fromId(loginType);
        return info;
    }

    @Override
    public String toString() {
        return "AccountRecord{" + accountId + ", type " + loginType + "}";
    }
}
