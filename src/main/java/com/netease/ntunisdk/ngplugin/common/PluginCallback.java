/*
 * Callback contract with one method, called once handling has finished.
 */
package com.netease.ntunisdk.ngplugin.common;

public interface PluginCallback {

    /**
     * 回调处理完成
     */
    void onFinish();
}
