/*
 * Single-method callback taking module name, method id and result strings.
 */
package com.netease.ntunisdk.modules.base;

public interface InnerModulesCallback {
    void callback(String moduleName, String methodId, String result);
}
