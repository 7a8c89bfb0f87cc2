package com.netease.mpay.oversea;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 账号详情: 绑定的登录方式与各自的账号名
 */
public class AccountDetail extends BaseData {
    public String userId;
    public String token;
    public String openId;
    public String displayName;
    public String extra;
    public ArrayList<LoginType> loginTypes = new ArrayList<LoginType>();
    public ArrayList<String> accountNames = new ArrayList<String>();
    // the channels bound on the server (loginTypes may be narrowed to those this game offers) and each one's account name
    public ArrayList<LoginType> boundTypes = new ArrayList<LoginType>();
    public LinkedHashMap<LoginType, String> channels = new LinkedHashMap<LoginType, String>();
    public ArrayList<String> iconUrls = new ArrayList<String>();

    public static AccountDetail parse(JSONObject json) {
        AccountDetail detail = new AccountDetail();
        JSONObject user = json.optJSONObject("user");
        if (user == null) {
            user = json;
        }
        detail.userId = user.optString("id", null);
        detail.token = user.optString("token", null);
        detail.openId = user.optString("open_id", null);
        detail.displayName = user.optString("display_name", null);
        detail.extra = user.optString("extra", null);
        JSONArray accounts = user.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null) {
                LoginType type = LoginType.fromId(account.optInt("login_type"));
                detail.loginTypes.add(type);
                detail.accountNames.add(account.optString("account", ""));
                detail.iconUrls.add(account.optString("icon", null));
                detail.boundTypes.add(type);
                detail.channels.put(type, account.optString("account", ""));
            }
        }
        return detail;
    }

    public boolean isBound(LoginType type) {
        return boundTypes.contains(type);
    }

    /** the account name of a bound channel, else the channel's bind text of the game config (else its name); none without a channel */
    public String getDisplayName(LoginType type) {
        if (type == null) {
            return null;
        }
        String name = channels.get(type);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        BindResponse.BindItemInfo item = SdkContext.getSession().getLoginItem(type);
        if (item instanceof BindResponse.BindEntry && ((BindResponse.BindEntry) item).icon != null
                && !TextUtils.isEmpty(((BindResponse.BindEntry) item).icon.bindText)) {
            return ((BindResponse.BindEntry) item).icon.bindText;
        }
        return type.getTypeName();
    }

    /** the passport bound is an anonymous one, without its account (email) yet: it may be updated */
    public boolean isAnonymousPassport() {
        for (Map.Entry<LoginType, String> e : channels.entrySet()) {
            if (e.getKey().isPassport() && TextUtils.isEmpty(e.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** the icon of the bound account of that name */
    public String getIconUrl(String accountName) {
        int index = accountNames.indexOf(accountName);
        return index < 0 ? null : iconUrls.get(index);
    }

    public boolean supports(LoginType type) {
        return loginTypes.contains(type);
    }

    /** the account name the user has under a login type; the display name when it has none there */
    public String getDetailFor(LoginType type) {
        int index = loginTypes.indexOf(type);
        return index >= 0 && index < accountNames.size() ? accountNames.get(index) : displayName;
    }

    /** a passport is among the bound login types */
    public boolean isBound() {
        for (LoginType type : loginTypes) {
            if (type.isPassport()) {
                return true;
            }
        }
        return false;
    }

    /** the feature flags of the bound login types; none without a session */
    public int resolveFlags(String sessionToken) {
        if (sessionToken == null || sessionToken.length() == 0) {
            return 0;
        }
        int flags = 0;
        for (LoginType type : loginTypes) {
            flags |= type.featureFlags;
        }
        return flags;
    }
}
