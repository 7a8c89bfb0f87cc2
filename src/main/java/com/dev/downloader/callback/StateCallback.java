package com.dev.downloader.callback;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;

public interface StateCallback {

    /**
     * 不包含空间不足和jvm堆内存不足
     *
     * @param task     自身
     * @param receiver 并非接收到的 errcode,可能是自定义的error
     */
    void onError(ItemTask task, ErrorState receiver);

    void onFinish(ItemTask task);

    void onJobStart();

    void onLocalCheck();

    void onRequestStart();

    void onNetworkLost();

    void onProgress();

    /**
     * 非错误也非完成的其他状态回调
     *
     * @param task     自身
     * @param receiver 状态
     */
    void onOtherStateCallback(ItemTask task, ErrorState receiver);

    /**
     * Running out of space arrives here rather than through onError.
     */
    void onSpaceNotEnough();

    /**
     * Retry is reported with a short code, like ErrorState.code.
     */
    void onDownloadRetry(short code);
}
