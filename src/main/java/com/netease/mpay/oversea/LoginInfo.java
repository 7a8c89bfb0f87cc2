/*
 * Login data returned for an account: credentials and tokens, profile and session fields, the
 * login type and pending types, and flags such as autoLogin and needBindEmail. The constructor
 * fills the core fields. The rest are set directly or through the chaining methods withType and
 * withRedirectUrl.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * 账号登录信息
 */
public class LoginInfo extends BaseData {
    public String account;
    public String password;
    public String token;
    public String deviceId;
    public String email;
    public String nickname;
    public String channelCode;
    public String sessionKey;
    public String extra;
    public String redirectUrl;
    /** a notice of the server shown after the login (PN guest migration) */
    public String message;
    public int sequence;
    public int code;
    public int id;
    public int status;
    public int type;
    /**
     * Both types start as UNKNOWN rather than null.
     */
    public LoginType loginType = LoginType.UNKNOWN;
    public LoginType pendingType = LoginType.UNKNOWN;
    public boolean autoLogin;
    public ArrayList<LoginType> pendingTypes;
    public String loginToken;
    // the login's session: its end, the server it was given on, its start, the passport it ran under
    public long expireTime;
    public String serverId;
    public long loginTime;
    public String passportId;
    public int minorStatus;
    public String isoCode;
    public boolean needBindEmail;
    /**
     * Starts as an empty list, unlike pendingTypes, which holds whatever the constructor received,
     * null included.
     */
    public ArrayList<LoginType> boundTypes = new ArrayList<LoginType>();
    public String securityEmail;

    public LoginInfo(String account, String password, String token, String email, String nickname,
                     String sessionKey, String deviceId, int sequence,
                     ArrayList<LoginType> pendingTypes, boolean autoLogin,
                     int code, String channelCode, int userId, int loginStatus,
                     int necessary) {
        this.account = account;
        this.password = password;
        this.token = token;
        this.email = email;
        this.nickname = nickname;
        this.pendingTypes = pendingTypes;
        this.deviceId = deviceId;
        this.sequence = sequence;
        this.sessionKey = sessionKey;
        this.autoLogin = autoLogin;
        this.code = code;
        this.channelCode = channelCode;
        // The constructor's parameter names differ from the fields: userId goes to id, loginStatus
        // to status and necessary to type.
        this.id = userId;
        this.status = loginStatus;
        this.type = necessary;
    }

    public boolean isNormal() {
        // Only code 102 counts as not normal; every other code, 0 included, is normal.
        return code != 102;
    }

    public LoginInfo withType(LoginType type) {
        // Sets pendingType only; loginType stays unchanged. Returns this for chaining.
        pendingType = type;
        return this;
    }

    public LoginInfo withRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }
}
