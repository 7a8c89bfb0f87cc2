/*
 * Receives the result code when a channel's init(listener) finishes.
 */
package com.netease.ntunisdk.base;

/**
 * 渠道初始化完成监听
 */
public interface OnFinishInitListener {
    void finishInit(int code);
}
