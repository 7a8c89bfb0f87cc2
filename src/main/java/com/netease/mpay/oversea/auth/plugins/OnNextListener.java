/*
 * Receives a PluginResult through onNext; Plugin.addOnNextListener registers one.
 */
package com.netease.mpay.oversea.auth.plugins;

public interface OnNextListener {
    void onNext(PluginResult result);
}
