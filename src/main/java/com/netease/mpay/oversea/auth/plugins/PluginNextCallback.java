/*
 * Receives a PluginResult through onNext, with the same shape as OnNextListener.
 */
package com.netease.mpay.oversea.auth.plugins;

public interface PluginNextCallback {
    void onNext(PluginResult result);
}
