/*
 * Receives a request's numeric code and text content.
 */
package com.netease.androidcrashhandler.net;

public interface RequestCallback {
    void onResponse(int code, String content);
}
