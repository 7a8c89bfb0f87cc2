package com.netease.ntunisdk.base.callback;

/**
 * 购买回调
 */
public interface OrderCallback {
    /**
     * 购买完成
     *
     * @param errorCode 错误码
     * @param msg       消息
     * @param ext       ext
     */
    void onOrderPurchased(int errorCode, String msg, String ext);
}
