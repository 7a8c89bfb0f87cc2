/*
 * Holds an account id, nickname and icon set by a channel, and turns them into JSON. obj2Json uses
 * putOpt, so null fields are left out of the object; info itself must not be null.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友/账号信息
 */
public class AccountInfo {
    private String accountId;
    private String nickname;
    private String icon;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public static JSONObject obj2Json(AccountInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("accountId", info.accountId);
        json.putOpt("nickname", info.nickname);
        json.putOpt("icon", info.icon);
        return json;
    }
}
