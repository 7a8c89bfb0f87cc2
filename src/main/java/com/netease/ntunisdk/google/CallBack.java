/*
 * Single-method callback that delivers one result of type T.
 */
package com.netease.ntunisdk.google;

public interface CallBack<T> {

    void onFinish(T result);
}
