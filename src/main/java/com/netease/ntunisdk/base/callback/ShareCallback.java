package com.netease.ntunisdk.base.callback;

/**
 * 分享回调
 */
public interface ShareCallback {

    /**
     * 分享完成
     *
     * @param errorCode 结果码
     * @param msg       消息
     * @param ext       ext
     */
    void onShareDone(int errorCode, String msg, String ext);
}
