/*
 * Deprecated listener with JSON-carrying finish and cancel methods; Pharos has no setter for it.
 */
package com.netease.pharos;

import org.json.JSONObject;

@Deprecated
public interface OnNetLagCallback {
    void onFinish(JSONObject json);
    void onCancel(JSONObject json);
}
