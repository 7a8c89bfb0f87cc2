/*
 * Receives subscribe results: 0 on HTTP 200, else -1, with the topic and alias that were sent.
 */
package com.netease.pushclient;

public interface OnSubscriberListener {
    void SubscriberDone(int result, String topic, String alias);
}
