package com.netease.ntunisdk.base.callback;

/**
 * 初始化回调
 */
public interface InitCallback {

    /**
     * 初始化结束
     *
     * @param errorCode 错误码
     * @param msg       错误信息
     * @param ext       额外字段
     */
    void onInitFinished(int errorCode, String msg, String ext);
}
