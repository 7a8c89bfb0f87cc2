package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器配置数据获取接口
 */
public class GameConfigRequest extends ApiRequest<BindResponse> {

    private Activity activity;
    /**
     * 构造函数
     *
     * @param activity Activity
     */
    public GameConfigRequest(Activity activity) {
        super(0, "/api/games/config");
        // parseAccountType uses this activity for the channel support check, not the Context
        // passed to the overrides.
        this.activity = activity;
    }

    @Override
    public HashMap<String, String> buildParamMap(Context activity) {
        HashMap<String, String> params = super.buildParamMap(activity);
        try {
            NameValue extraParam = SdkContext.getInstance().getActivityHelper().getExtraParam();
            params.put(extraParam.getName(), extraParam.getValue());
        } catch (Throwable e){
        }
        return params;
    }

    @Override
    protected ArrayList<NameValue> buildParamList(Context activity) {
        ArrayList<NameValue> arrayList = new ArrayList<NameValue>();
        try {
            arrayList.add(new NameValuePair2("google_login_version", LoginChannelChecker.getGoogleTier()));
            arrayList.add(new NameValuePair2("device_info", SdkContext.getInstance().getActivityHelper().getDeviceInfoParam()));
            return arrayList;
        } catch (Throwable ignored){
            return new ArrayList<NameValue>();
        }
    }

    /**
     * A null object yields a default AccountState. A missing "minor_area_enable" counts as true. A
     * missing terms or privacy entry leaves its slot unset.
     */
    private AccountState parseMinorConfig(JSONObject object) {
        AccountState state = new AccountState();
        if (null != object) {
            state.enabled = getBoolean(object, "minor_area_enable", true);

            SlotPair data = new SlotPair();
            JSONObject terms = object.optJSONObject("terms");
            if (null != terms) {
                String text = terms.optString("text");
                String url = terms.optString("url");
                data.first = new LinkInfo(text, url);
            }

            JSONObject privacy = object.optJSONObject("privacy");
            if (null != privacy) {
                String text = privacy.optString("text");
                String url = privacy.optString("url");
                data.second = new LinkInfo(text, url);
            }
            state.store = data;
        }
        return state;
    }

    @Override
    protected BindResponse parseConfig(Context activity, JSONObject root) {
        int version = root.optInt("version");
        JSONObject game = root.optJSONObject("game_config");

        // Every section below is null when game_config is absent.
        JSONObject text = null == game ? null : game.optJSONObject("text");
        JSONObject accountType = null == game ? null : game.optJSONObject("account_type");
        JSONObject serverList = null == game ? null : game.optJSONObject("server_list");
        JSONObject quickLogin = null == game ? null : game.optJSONObject("quick_login");
        JSONObject securityEmail = null == game ? null : game.optJSONObject("security_email");
        JSONObject accountSecurityCheck = null == game ? null : game.optJSONObject("account_security_check");

        JSONArray jsbridgeWhitelist = null == game ? null : game.optJSONArray("jsbridge_whitelist");
        JSONArray schemeWhitelist = null == game ? null : game.optJSONArray("urlscheme_whitelist");

        JSONObject hydra = null == game ? null : game.optJSONObject("hydra");
        JSONObject loginConfig = null == game ? null : game.optJSONObject("login_config");
        JSONObject qrcodeconfig = null == game ? null : game.optJSONObject("qrcode_config");

        BindResponse bindResponse = new BindResponse();
        bindResponse.qrcodeConfig = QrCodeConfig.fromJson(qrcodeconfig);
        bindResponse.version = version;
        bindResponse.debugMode = getBoolean(game, "debug_mode", false);
        bindResponse.verifyStatus = getBoolean(game, "verify_status", true);
        bindResponse.apiLogout = getBoolean(game, "api_logout", false);
        bindResponse.region = getString(game, "region", "");
        bindResponse.loginStyle = getInt(game, "login_style", 1);
        JSONObject singleLogin = null == game ? null : game.optJSONObject("single_login");
        // The login type is 0 when single_login is missing. loginConfig2 is built from the same
        // object, which may be null.
        bindResponse.singleLoginType = singleLogin != null ? singleLogin.optInt("login_type", 0) : 0;
        bindResponse.loginConfig2 = LoginConfig2.fromJson(singleLogin);
        bindResponse.loginPageStyle = getInt(game, "login_page_style_v2", 1);
        bindResponse.historyPageStyle = getInt(game, "history_page_style", 0);
        bindResponse.persistence = getInt(game, "persistence", 1);
        bindResponse.filePickerUploadUrl = getString(game, "filepicker_upload_url");
        bindResponse.forceBindEmailEnabled = getBoolean(game, "force_bind_email_enable");
        // True when game_config is missing or the key is absent.
        bindResponse.platformCross = null == game || game.optBoolean("platform_cross", true);


        JSONObject thirdPartConfig = null == game ? null : game.optJSONObject("link_account");
        JSONObject passportConfig = null == game ? null : game.optJSONObject("guide_passport_config");
        if (null != passportConfig) {
            bindResponse.needGuidePassport = passportConfig.optBoolean("need_guide_passport", false);
        }
        JSONObject autoLogin = getJsonObject(game, "channel_auto_login");
        if (autoLogin != null) {
            // The countdown defaults to 5 when the key is missing.
            int countdown = getInt(autoLogin, "guest_login_countdown", 5);
            bindResponse.channelAutoLogin.setCountdown(countdown);
            // Inverted flag: 0 or absent shows the close button, and any other value hides it.
            boolean showCloseButton = getInt(autoLogin, "show_close_button", 0) == 0;
            bindResponse.channelAutoLogin.setShowCloseButton(showCloseButton);
        }
        if (null != thirdPartConfig) {
            bindResponse.linkAccountEnabled = getBoolean(thirdPartConfig, "enable");
        }

        if (null != securityEmail) {
            bindResponse.securityEmailEnabled = getBoolean(securityEmail, "enable", false);
            bindResponse.securityEmailRestoreType = getInt(securityEmail, "restore_type", 1);
        }
        // Guest login is always off here, whatever the config says.
        bindResponse.guestLoginEnabled = false;
        if (null != hydra) {
            bindResponse.hydraApiKey = getString(hydra, "api_key", "");
            bindResponse.hydraHost = getString(hydra, "host", "");
            // Hydra is enabled only when the flag is true and both api_key and host are non-empty.
            bindResponse.hydraEnabled = getBoolean(hydra, "enable", false)
                    && !TextUtils.isEmpty(bindResponse.hydraApiKey)
                    && !TextUtils.isEmpty(bindResponse.hydraHost);
        }
        if (null != loginConfig) {
            bindResponse.bcSession = getBoolean(loginConfig, "bc_session", false);
            bindResponse.showAllBoundAccounts = getBoolean(loginConfig, "show_all_bound_accounts", false);
            bindResponse.privacyText = getString(loginConfig, "privacy_text", "");
            bindResponse.newPrivacyMode = getInt(loginConfig, "new_privacy_mode", 0);
            // These are ints where only 1 means true, so 2 counts as false.
            bindResponse.needDeviceRecovery = 1 == getInt(loginConfig, "need_device_recovery", 0);
            bindResponse.recoveryAccountList = 1 == getInt(loginConfig, "recovery_account_list", 0);
            bindResponse.recoveryAccountCount = getInt(loginConfig, "recovery_account_cnt", 0);

            bindResponse.passportProxy = loginConfig.optBoolean("is_passport_proxy", false);
        }

        if (null != text) {
            bindResponse.tips = new BindResponse.BindTips(
                    getString(text, "bind_user_description"),
                    getString(text, "switch_account_description"),
                    getString(text, "load_user_confirm"),
                    getString(text, "switch_other_accounts"),
                    getString(text, "switch_recent_accounts"));
        }

        bindResponse.minorConfig = parseMinorConfig(game != null ? game.optJSONObject("minor_config") : null);
        bindResponse.minorV2Config = DeviceBlockConfig.parse(game != null ? game.optJSONObject("minor_v2_config") : null);

        if (null != accountSecurityCheck) {
            bindResponse.accountSecurityCheck = getBoolean(accountSecurityCheck, "enable", false);
        }

        if (null != accountType) {
            Iterator iterator = accountType.keys();
            while (iterator.hasNext()) {
                String type = (String) iterator.next();
                JSONObject channel = accountType.optJSONObject(type);
                if (channel == null) {
                    continue;
                }
                // Passport channels with enable false are dropped, with no entry at all. Other
                // channels with enable false still get an entry marked disabled in
                // parseAccountType.
                if (("ly_passport".equals(type) || "nt_passport".equals(type) || "enyi_passport".equals(type))
                        && !channel.optBoolean("enable", true)) {
                    continue;
                }

                // Keys that don't map to a known LoginType are skipped.
                LoginType loginType = LoginType.fromChannelCode(type);
                if (LoginType.UNKNOWN == loginType) {
                    continue;
                }

                parseAccountType(bindResponse, channel, loginType);
            }

            JSONObject unbindAccount = accountType.optJSONObject("unbind_account");
            if (unbindAccount != null) {
                bindResponse.unbindEnabled = unbindAccount.optBoolean("enable", false);
            }

        }

        // Runs after all channel entries are added. The server list, whitelists and quick login
        // below are not yet set when it runs.
        bindResponse.normalize();

        if (null != serverList) {
            // When the keys are missing, expire is 0 and version is an empty string.
            bindResponse.serverList.expire = serverList.optLong("expire");
            bindResponse.serverList.version = serverList.optString("version");
            JSONArray domains = serverList.optJSONArray("domains");
            if (null != domains) {
                int size = domains.length();
                for (int i = 0; i < size; ++i) {
                    String item = domains.optString(i);
                    // Empty domains are skipped. The same applies to both whitelists below.
                    if (!TextUtils.isEmpty(item)) {
                        bindResponse.serverList.domains.add(item);
                    }
                }
            }
        }

        if (null != jsbridgeWhitelist) {
            int size = jsbridgeWhitelist.length();
            for (int i = 0; i < size; ++i) {
                String item = jsbridgeWhitelist.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    bindResponse.jsbridgeWhitelist.add(item);
                }
            }
        }
        if (null != schemeWhitelist) {
            int size = schemeWhitelist.length();
            for (int i = 0; i < size; ++i) {
                String item = schemeWhitelist.optString(i);
                if (!TextUtils.isEmpty(item)) {
                    bindResponse.urlSchemeWhitelist.add(item);
                }
            }
            OverseaLog.debug("scheme whitelist:" + bindResponse.urlSchemeWhitelist.toString());
        }
        if (null != quickLogin) {
            boolean enable = quickLogin.optBoolean("enable", false);
            boolean hasRole = quickLogin.optBoolean("show_role", false);
            // quickLogin is only replaced when the section is present.
            bindResponse.quickLogin = new BindResponse.QuickLoginConfig(enable, hasRole);
        }
        return bindResponse;
    }

    /**
     * apiType is a one-element array so that isChannelSupported can change it; the resulting value
     * is stored in the entry. A channel is enabled only if the config flag (default true) is set
     * and the device supports it. Support is not checked when the flag is false.
     */
    private void parseAccountType(BindResponse response, JSONObject jsonAccount, LoginType type) {
        if (null != jsonAccount) {
            boolean channelEnabled;
            String[] apiType = new String[1];
            apiType[0] = jsonAccount.optString("api_type", null);
            channelEnabled = jsonAccount.optBoolean("enable", true) && LoginChannelChecker.isChannelSupported(activity, type, apiType);
            String url = jsonAccount.optString("url", null);
            // Defaults: priority -1, login_priority 0, allow_bind_mode 0.
            int priority = jsonAccount.optInt("priority", -1);
            int loginPriority = jsonAccount.optInt("login_priority", 0);
            int allowBindMode = jsonAccount.optInt("allow_bind_mode", 0);
            boolean banRegister = jsonAccount.optBoolean("ban_register", false);
            boolean forceWebview = jsonAccount.optBoolean("force_webview", false);

            JSONObject jsonIcon = jsonAccount.optJSONObject("icon");
            JSONObject jsonChannelIcon = jsonAccount.optJSONObject("channel_icon");
            BindResponse.BindIcon icon = null;
            // icon and channelIcon stay null when their objects are absent.
            if (null != jsonIcon) {
                icon = new BindResponse.BindIcon(
                        jsonIcon.optString("background", null),
                        jsonIcon.optString("color", null),
                        jsonIcon.optString("text", null),
                        jsonIcon.optString("bind_text", null),
                        jsonIcon.optString("small", null));
            }
            BindResponse.ChannelIcon channelIcon = null;
            if (null != jsonChannelIcon) {
                channelIcon = new BindResponse.ChannelIcon(
                        jsonChannelIcon.optString("background", null),
                        jsonChannelIcon.optString("color", null),
                        jsonChannelIcon.optString("text", null),
                        jsonChannelIcon.optString("small", null));
            }

            SlotPair data = new SlotPair();
            JSONObject terms = jsonAccount.optJSONObject("terms");
            if (null != terms) {
                String text = terms.optString("text");
                String url2 = terms.optString("url");
                data.first = new LinkInfo(text, url2);
            }
            JSONObject privacy = jsonAccount.optJSONObject("privacy");
            if (null != privacy) {
                String text = privacy.optString("text");
                String url2 = privacy.optString("url");
                data.second = new LinkInfo(text, url2);
            }

            BindResponse.BindEntry entry = new BindResponse.BindEntry(
                    type,
                    channelEnabled,
                    url,
                    icon,
                    channelIcon,
                    banRegister,
                    forceWebview,
                    apiType[0],
                    priority,
                    loginPriority,
                    data,
                    allowBindMode);

            JSONArray thirdPermissions = jsonAccount.optJSONArray("permissions");
            if (null != thirdPermissions) {
                int size = thirdPermissions.length();
                for (int j = 0; j < size; ++j) {
                    String item = thirdPermissions.optString(j);
                    // Empty permission strings are skipped.
                    if (!TextUtils.isEmpty(item)) {
                        entry.addPermission(item);
                    }
                }
            }
            response.addEntry(type, entry);
        }
    }
}
