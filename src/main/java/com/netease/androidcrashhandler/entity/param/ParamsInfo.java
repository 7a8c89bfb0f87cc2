/*
 * Thread-safe holder for the report params, one JSON object owned by the kit.
 */
package com.netease.androidcrashhandler.entity.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随每次上报写入 crashhunter.param 的参数(project, appkey, engine_version, custom_data_raw...)
 */
public class ParamsInfo {
    public static final String FILE_NAME = "crashhunter.param";

    private final JSONObject mParamsJson = new JSONObject();

    public synchronized void putParam(String key, String value) {
        try {
            mParamsJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, not a copy; callers that add keys of their own, as postFile does,
     * copy it first.
     */
    public synchronized JSONObject getmParamsJson() {
        return mParamsJson;
    }
}
