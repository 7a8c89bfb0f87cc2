/*
 * Callback that receives posted event data on the main thread.
 */
package com.netease.ntunisdk.core.bus;

/**
 *
 * event bus
 */
public interface Observer<T> {

    void onEvent(T data);

}
