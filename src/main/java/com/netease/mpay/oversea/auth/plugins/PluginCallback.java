/*
 * Receives a plugin's PluginResult through onFinish.
 */
package com.netease.mpay.oversea.auth.plugins;

public interface PluginCallback {
    void onFinish(PluginResult result);
}
