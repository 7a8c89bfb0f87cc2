/*
 * Carries a plugin key and, for dynamically registered plugins, the project, client version and
 * app id that getUrlKey joins into a config query string.
 */
package com.netease.ntunisdk.ngplugin.common;

/**
 * plugin 宿主
 */
public class PluginHandler {

    public static final String VERSION = "1.6.2";

    private final String pluginKey;
    private final boolean dynamicRegister;
    private final String clientVersion;
    private final String appId;
    private final String project;

    /**
     * Leaves project, version and app id null and turns dynamic registration off, so getUrlKey on
     * such a handler embeds the literal text null.
     */
    public PluginHandler(String pluginKey) {
        this.pluginKey = pluginKey;
        this.clientVersion = null;
        this.appId = null;
        this.project = null;
        this.dynamicRegister = false;
    }

    public PluginHandler(String pluginKey, String project, String clientVersion, String appId) {
        this.clientVersion = clientVersion;
        this.appId = appId;
        this.project = project;
        this.pluginKey = pluginKey;
        this.dynamicRegister = true;
    }

    /**
     * 获取 plugin key
     */
    public String getPluginKey() {
        return pluginKey;
    }

    public String getUrlKey() {
        // Example: project p, version 1.0, app id 7 and mode 2 give
        // /api/config?project=p&cv=1.0&cp=a&app_id=7&app_mode=2; values are concatenated without
        // encoding.
        return PluginConstant.TEXT_SERVER_REGION + project + "&cv=" + clientVersion + "&cp=a&app_id="+appId+"&app_mode="+PluginConstant.TEXT_APP_MODE;
    }

    public boolean isDynamicRegister(){
        return dynamicRegister;
    }

}
