package com.netease.mpay.oversea;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本地保存的当前账号
 */
public class AccountInfo2 {
    public String userId;
    public String loginName;
    public String ticket;
    public String displayName;
    public String sessionToken;
    public String detailName;
    public ArrayList<LoginType> loginTypes = new ArrayList<LoginType>();
    public AccountInfo3 bindInfo;
    public String extra;
    public String email;
    public String mobile;
    public String nickname;
    public String realName;
    public int flags;
    public int bindFlags;
    public boolean fromCache;
    // the login token and channel of the last login (TokenRefresher)
    public String token;
    public String loginToken;
    public String account;
    public LoginType type = LoginType.UNKNOWN;
    // the login that made this account current (LoginFlowUi)
    public String channelCode;
    public long expireTime;
    public String serverId;
    public long loginTime;
    public int minorStatus;
    public String passportId;
    public LoginScene scene;
    // the account's profile in an app (CredentialLoginTask)
    public String appId;
    public int accountType;
    public String region;
    public String openId;
    public String avatar;
    public int status;

    public boolean isValid() {
        return userId != null && userId.length() > 0 && token != null && token.length() > 0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", userId).put("login_name", loginName).put("ticket", ticket)
                .put("display_name", displayName).put("session_token", sessionToken).put("detail_name", detailName)
                .put("login_types", new JSONArray(LoginType.toIds(loginTypes)))
                .put("extra", extra).put("email", email).put("mobile", mobile).put("nickname", nickname)
                .put("real_name", realName).put("flags", flags).put("bind_flags", bindFlags)
                .put("token", token).put("login_token", loginToken).put("account", account).put("type", type.getId());
        if (bindInfo != null) {
            json.put("bind_account", bindInfo.account).put("bind_type", bindInfo.accountType.getId())
                    .put("bind_token", bindInfo.token).put("bind_user_id", bindInfo.userId);
        }
        return json;
    }

    public static AccountInfo2 fromJson(JSONObject json) {
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        JSONArray ids = json.optJSONArray("login_types");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            types.add(LoginType.fromId(ids.optInt(i)));
        }
        AccountInfo3 bindInfo = null;
        if (json.has("bind_account")) {
            bindInfo = new AccountInfo3(json.optString("bind_account"), LoginType.fromId(json.optInt("bind_type")));
            bindInfo.token = opt(json, "bind_token");
            bindInfo.userId = opt(json, "bind_user_id");
        }
        AccountInfo2 info = new AccountBuilder(opt(json, "user_id"), opt(json, "login_name"), opt(json, "ticket"),
                opt(json, "display_name"), opt(json, "session_token"), opt(json, "detail_name"), types, bindInfo)
                .withExtra(opt(json, "extra")).withEmail(opt(json, "email")).withMobile(opt(json, "mobile"))
                .withNickname(opt(json, "nickname")).withRealName(opt(json, "real_name"))
                .withFlags(json.optInt("flags")).build();
        info.bindFlags = json.optInt("bind_flags");
        info.token = opt(json, "token");
        info.loginToken = opt(json, "login_token");
        info.account = opt(json, "account");
        info.type = LoginType.fromId(json.optInt("type"));
        info.fromCache = true;
        return info;
    }

    private static String opt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public static class AccountBuilder {
        private final AccountInfo2 info = new AccountInfo2();

        public AccountBuilder(String userId, String loginName, String ticket, String displayName, String sessionToken,
                              String detailName, ArrayList<LoginType> loginTypes, AccountInfo3 bindInfo) {
            info.userId = userId;
            info.loginName = loginName;
            info.ticket = ticket;
            info.displayName = displayName;
            info.sessionToken = sessionToken;
            info.detailName = detailName;
            if (loginTypes != null) {
                info.loginTypes = loginTypes;
            }
            info.bindInfo = bindInfo;
        }

        /** the account a login gave: its user, names, token, login type and channel, the types it may log in with */
        public AccountBuilder(String userId, String loginName, String nickname, String token, LoginType type,
                              String channelCode, ArrayList<LoginType> loginTypes, long expireTime) {
            this(userId, loginName, null, null, null, null, loginTypes, null);
            info.nickname = nickname;
            info.token = token;
            info.type = type == null ? LoginType.UNKNOWN : type;
            info.channelCode = channelCode;
            info.expireTime = expireTime;
        }

        /** the account as an app knows it */
        public AccountBuilder(String appId, String displayName, int accountType, String account, String region,
                              String token, String userId, String extra) {
            info.appId = appId;
            info.displayName = displayName;
            info.accountType = accountType;
            info.account = account;
            info.region = region;
            info.token = token;
            info.userId = userId;
            info.extra = extra;
        }

        /** keeps what the saved account of the same user knows and a login does not carry */
        public AccountBuilder withAccount(AccountInfo2 account) {
            if (account != null && info.userId != null && info.userId.equals(account.userId)) {
                info.email = account.email;
                info.mobile = account.mobile;
                info.realName = account.realName;
                info.detailName = account.detailName;
                info.bindInfo = account.bindInfo;
            }
            return this;
        }

        public AccountBuilder withServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public AccountBuilder withLoginTime(long loginTime) {
            info.loginTime = loginTime;
            return this;
        }

        public AccountBuilder withMinorStatus(int minorStatus) {
            info.minorStatus = minorStatus;
            return this;
        }

        public AccountBuilder withPassportId(String passportId) {
            info.passportId = passportId;
            return this;
        }

        public AccountBuilder withScene(LoginScene scene) {
            info.scene = scene;
            return this;
        }

        public AccountBuilder withOpenId(String openId) {
            info.openId = openId;
            return this;
        }

        public AccountBuilder withAvatar(String avatar) {
            info.avatar = avatar;
            return this;
        }

        public AccountBuilder withStatus(int status) {
            info.status = status;
            return this;
        }

        /** what is not set yet is taken from the given account */
        public AccountBuilder copyFrom(AccountInfo2 account) {
            if (info.loginName == null) info.loginName = account.loginName;
            if (info.ticket == null) info.ticket = account.ticket;
            if (info.sessionToken == null) info.sessionToken = account.sessionToken;
            if (info.detailName == null) info.detailName = account.detailName;
            if (info.loginTypes.isEmpty()) info.loginTypes = account.loginTypes;
            if (info.bindInfo == null) info.bindInfo = account.bindInfo;
            if (info.realName == null) info.realName = account.realName;
            if (info.loginToken == null) info.loginToken = account.loginToken;
            if (info.flags == 0) info.flags = account.flags;
            if (info.bindFlags == 0) info.bindFlags = account.bindFlags;
            return this;
        }

        public AccountBuilder withExtra(String extra) {
            info.extra = extra;
            return this;
        }

        public AccountBuilder withEmail(String email) {
            info.email = email;
            return this;
        }

        public AccountBuilder withMobile(String mobile) {
            info.mobile = mobile;
            return this;
        }

        public AccountBuilder withNickname(String nickname) {
            info.nickname = nickname;
            return this;
        }

        public AccountBuilder withRealName(String realName) {
            info.realName = realName;
            return this;
        }

        public AccountBuilder withFlags(int flags) {
            info.flags = flags;
            return this;
        }

        /** keeps the login token and channel of the account it replaces */
        public AccountBuilder withBase(AccountInfo2 base) {
            info.token = base.token;
            info.loginToken = base.loginToken;
            info.account = base.account;
            info.type = base.type;
            return this;
        }

        public AccountInfo2 build() {
            return info;
        }
    }
}
