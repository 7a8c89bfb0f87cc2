/*
 * Checks whether a string parses as a JSON object, and flattens the top level of a JSON object
 * into a Bundle or Map of strings.
 */
package com.netease.advertSdk.base;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    public static boolean isJson(String str) {
        // Empty or null strings return false without parsing.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Only an object is tried, so a JSON array string returns false.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * json 字符串的每个键值放入 Bundle (值按字符串)
     */
    public static Bundle jsonStringToBundle(String jsonStr) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives nested values in their text form: {"a":1,"b":{"c":2}} yields a =
                // "1" and b = "{\"c\":2}".
                bundle.putString(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * json 对象的每个键值放入 Map (值按字符串), null 时为空 Map
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
