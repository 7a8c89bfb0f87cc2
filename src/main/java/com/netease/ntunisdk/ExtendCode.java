/*
 * Result codes for extension calls, each with a number and a message. formatResult writes one into
 * a JSON reply: NO_EXIST_METHOD puts respCode 2 and respMsg "method not exist", replacing any
 * earlier values under those keys.
 */
package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展方法结果码
 */
public enum ExtendCode {
    SUCCESS(0, "success"),
    UNKNOWN_ERROR(1, "unknown error"),
    NO_EXIST_METHOD(2, "method not exist");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    public static void formatResult(JSONObject json, ExtendCode code) {
        try {
            json.put("respCode", code.getCode());
            json.put("respMsg", code.getDescribe());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
