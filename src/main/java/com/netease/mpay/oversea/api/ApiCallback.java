/*
 * Receives an API call's success flag and JSON response.
 */
package com.netease.mpay.oversea.api;

import org.json.JSONObject;

public interface ApiCallback {
    void onFinish(boolean isOk, JSONObject resp);
}
