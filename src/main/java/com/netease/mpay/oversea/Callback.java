package com.netease.mpay.oversea;

/**
 * 异步任务完成后的回调
 *
 * @param <T> 任务返回的结果类型
 */
public interface Callback<T> {

    //任务完成后的回调
    void onFinish(T result);

}
