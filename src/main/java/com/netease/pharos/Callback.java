/*
 * Listener given to the native QoS, netlags and general setters; receives one result string.
 */
package com.netease.pharos;

public interface Callback {

    void onFinish(String result);
}
