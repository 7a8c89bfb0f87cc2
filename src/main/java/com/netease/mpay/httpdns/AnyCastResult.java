/*
 * Decodes a Base64 body holding JSON and copies the entries of its "oversea" array, in order, into
 * addresses.
 */
package com.netease.mpay.httpdns;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the anycast answer as core HttpDnsServer reads it: base64 of {"oversea":[ip, ...]}
public final class AnyCastResult {
    public final List<String> addresses = new ArrayList<String>();

    public AnyCastResult(String body) throws JSONException {
        // Flags 0 is Base64's default mode. A missing "oversea" array or non-JSON text throws
        // JSONException.
        JSONArray oversea = new JSONObject(new String(Base64.decode(body, 0))).getJSONArray("oversea");
        for (int i = 0; i < oversea.length(); i++) {
            addresses.add(oversea.getString(i));
        }
    }
}
