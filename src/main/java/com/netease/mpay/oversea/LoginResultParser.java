/*
 * Builds a LoginInfo from a login response. The user object and its token are required, and a
 * missing one throws JSONException; every other field is optional and falls back to a default. The
 * code and message are read from the outer object, and everything else is read from user.
 */
package com.netease.mpay.oversea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录接口的结果: {"user": {id, account, token, ...}}
 */
public class LoginResultParser {
    public static LoginInfo parse(JSONObject json) throws JSONException {
        JSONObject user = json.getJSONObject("user");
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        JSONArray ids = user.optJSONArray("login_types");
        // The null check in the loop condition turns a missing login_types array into an empty
        // list; each id is mapped through LoginType.fromId.
        for (int i = 0; ids != null && i < ids.length(); i++) {
            types.add(LoginType.fromId(ids.getInt(i)));
        }
        // Missing fields fall back to defaults: auto_login true, code and numeric fields 0. For
        // example, {"user":{"token":"t"}} gives token t, no login types, auto_login true and,
        // below, minor_status 300.
        LoginInfo info = new LoginInfo(user.optString("account", null), null, user.getString("token"),
                user.optString("email", null), user.optString("nickname", null),
                user.optString("session_key", null), user.optString("device_id", null), 0,
                types, user.optBoolean("auto_login", true), json.optInt("code", 0),
                user.optString("channel_code", null), user.optInt("id"),
                user.optInt("login_status"), user.optInt("necessary"));
        info.loginToken = user.optString("login_token", null);
        info.expireTime = user.optLong("expire_time");
        info.serverId = user.optString("server_id", null);
        info.loginTime = user.optLong("login_time");
        info.passportId = user.optString("passport_id", null);
        info.minorStatus = user.optInt("minor_status", 300);
        info.isoCode = user.optString("iso_code", null);
        info.needBindEmail = user.optBoolean("need_bind_email", false);
        info.securityEmail = user.optString("security_email", null);
        info.boundTypes.addAll(types);
        info.message = json.optString("message", null);
        return info;
    }
}
