/*
 * A callback interface carrying a module's result string together with its source and module
 * names.
 */
package com.netease.ntunisdk.modules.api;

/**
 * 模块异步结果回调
 */
public interface ModulesCallback {
    void extendFuncCallback(String source, String module, String result);
}
