/*
 * Turns a review outcome into a four-field JSON string. A List hit becomes a JSON array, and an
 * exception becomes code 100 with its text as the message and "-1" as the hit.
 */
package com.netease.environment.chinese;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

// The review result handed to the game: {"code":..,"message":..,"hit":..,"tag":..}
public class ResultBuilder {
    public static String build(int code, String message, Object hit, String tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            json.put("hit", hit instanceof List ? new JSONArray((List<?>) hit) : hit);
            json.put("tag", tag);
        } catch (JSONException e) {
            // A failed put is only logged, so the returned string may hold fewer fields.
            DebugLog.e("ResultBuilder", e.toString());
        }
        return json.toString();
    }

    public static String build(Exception e, String tag) {
        return build(100, "exception: " + e, "-1", tag);
    }
}
