/*
 * Listener registered by startHarbor before a harbor request is sent.
 */
package com.netease.pharos;

public interface HarborCallback {

    void onFinish(boolean isFd, String responseCode, String result);
}
