package com.netease.mpay.oversea;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String message);

    void onCancel();

}
