package com.netease.mpay.oversea;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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
                detail.loginTypes.add(LoginType.fromId(account.optInt("login_type")));
                detail.accountNames.add(account.optString("account", ""));
                detail.iconUrls.add(account.optString("icon", null));
            }
        }
        return detail;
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
