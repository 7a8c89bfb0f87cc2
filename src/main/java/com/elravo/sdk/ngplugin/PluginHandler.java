/*
 * Holds a plugin key and, for dynamically registered plugins, the project name, version and app id
 * used to build a query-string style URL key; the one-argument constructor leaves those null and
 * the flag false.
 */
package com.elravo.sdk.ngplugin;

import com.elravo.sdk.ngplugin.loader.AppModeConfig;
import com.elravo.sdk.ngplugin.dynamic.UrlPrefixBuilder;

public class PluginHandler {
    private final String pluginKey;
    private final String version;
    private final String appId;
    private final String projectName;
    private final boolean dynamicRegister;

    public PluginHandler(String pluginKey) {
        this.pluginKey = pluginKey;
        this.version = null;
        this.appId = null;
        this.projectName = null;
        this.dynamicRegister = false;
    }

    /**
     * Takes project name before version, unlike the field order, so callers must pass arguments in
     * this order.
     */
    public PluginHandler(String pluginKey, String projectName, String version, String appId) {
        this.version = version;
        this.appId = appId;
        this.projectName = projectName;
        this.pluginKey = pluginKey;
        this.dynamicRegister = true;
    }

    public String getPluginKey() {
        return pluginKey;
    }

    /**
     * 文案动态化注册时使用的url，作为该模块文案集合的key
     */
    public String getUrlKey() {
        String urlPrefix = UrlPrefixBuilder.build(projectName);
        // With the one-argument constructor, the null fields are concatenated as the text "null".
        return urlPrefix + projectName + "&cv=" + version + "&cp=a" + "&app_id" + "=" + appId + "&app_mode=" + AppModeConfig.appMode;
    }

    public boolean isDynamicRegister() {
        return dynamicRegister;
    }
}
