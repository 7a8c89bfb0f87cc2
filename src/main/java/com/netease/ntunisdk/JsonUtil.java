/*
 * Shallowly copies every top-level key of src into dst, replacing values already there; a null
 * argument makes it a no-op.
 */
package com.netease.ntunisdk;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtil {
    static void mergeJson(JSONObject src, JSONObject dst) throws JSONException {
        if (src == null || dst == null) {
            return;
        }

        for (Iterator<?> iterator = src.keys(); iterator.hasNext(); ) {
            String key = iterator.next().toString();
            dst.putOpt(key, src.opt(key));
        }
    }
}
