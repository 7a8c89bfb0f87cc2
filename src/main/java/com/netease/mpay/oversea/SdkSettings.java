package com.netease.mpay.oversea;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * SDK 运行设置 (服务器地址、语言、会话状态)
 */
public class SdkSettings {
    public String host = "https://sdk-global.example";
    public String serverHost;
    public boolean hasServerHost;
    public GameLanguage language = GameLanguage.EN;
    public boolean accountLoginEnabled = true;
    public boolean ready;
    public boolean cached;
    public boolean sdkFlag;
    public boolean ignoreStoragePermission;
    public String userCenterHost = "";
    public int publishArea;
    public String resourceConfig;
    private String channel = "";
    private String sessionToken;
    /** orientation the SDK's screens ask for; 3 (SCREEN_ORIENTATION_BEHIND) keeps the game's */
    private int orientation = 3;
    private String dmmApiKey;

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getDmmApiKey() {
        return dmmApiKey;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean hasSessionData() {
        return !TextUtils.isEmpty(sessionToken);
    }

    public void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            this.host = host;
            this.userCenterHost = host;
        }
    }

    public void setAccountLoginEnabled(boolean enabled) {
        accountLoginEnabled = enabled;
    }

    public void setPublishArea(int area) {
        publishArea = area;
    }

    public boolean isLayoutRtlAllowed() {
        return language == GameLanguage.AR;
    }

    /** the screens wear the Stellar skin (the skin plug-in resourceConfig names) */
    public boolean isStellarTheme() {
        return "stellar".equals(resourceConfig);
    }

    public boolean isLocalLoginAllowed() {
        return accountLoginEnabled;
    }

    public boolean useExternalStorage() {
        return !ignoreStoragePermission && sdkFlag;
    }

    public void clear() {
        ready = false;
        cached = false;
        sessionToken = null;
    }

    public void saveState(Bundle out) {
        out.putString("server_host", serverHost);
        out.putString("user_center_host", userCenterHost);
        out.putString("channel", channel);
        out.putString("session_token", sessionToken);
        out.putBoolean("ready", ready);
    }

    public void restoreState(Bundle in) {
        serverHost = in.getString("server_host");
        hasServerHost = !TextUtils.isEmpty(serverHost);
        host = in.getString("host", host);
        userCenterHost = in.getString("user_center_host", userCenterHost);
        channel = in.getString("channel", "");
        sessionToken = in.getString("session_token");
        ready = in.getBoolean("ready");
    }
}
