/*
 * Receives the outcome of one package load request, with its parsed data.
 */
package com.netease.ntunisdk.ngplugin.core;

public interface PluginFileCallBack {
    void onFinish(boolean isSuccess, PluginInfo pluginInfo);
}
