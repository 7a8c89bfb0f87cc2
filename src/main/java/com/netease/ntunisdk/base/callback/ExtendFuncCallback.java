package com.netease.ntunisdk.base.callback;

/**
 * 扩展方法回调
 */
public interface ExtendFuncCallback {
    /**
     * 调用回调
     * @param result 结果
     */
    void onFuncCalled(String result);
}
