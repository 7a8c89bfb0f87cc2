/*
 * Base for a message with an integer code; toJson gives an empty object unless overridden.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class BasePage {

    protected int code;

    public int getCode() {
        return code;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }
}
