/*
 * Parses one DNS answer, given as JSON text, into a fixed record of domain, TTL and the addresses
 * that pass a simple shape check; every parse failure reaches the caller as JSONException.
 */
package com.netease.mpay.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DnsRecord {
    public final String domain;
    public final int ttl;
    public final ArrayList<String> addresses;

    public DnsRecord(String data) throws JSONException {
        try {
            // nextValue may return an array, string or number; the cast then throws
            // ClassCastException, which is rethrown as JSONException.
            JSONObject object = (JSONObject) new JSONTokener(data).nextValue();
            // Missing keys don't fail here: domain becomes the empty string and ttl becomes 0.
            this.domain = object.optString("domain");
            this.ttl = object.optInt("ttl");
            this.addresses = new ArrayList<>();

            // optJSONArray gives null when "addrs" is missing or not an array; addrs.length() then
            // throws NullPointerException, which the generic catch turns into JSONException.
            JSONArray addrs = object.optJSONArray("addrs");

            for (int i = 0; i < addrs.length(); ++i) {
                String addr = addrs.getString(i);
                if (isValidAddress(addr))
                    this.addresses.add(addr);
            }
        } catch (ClassCastException e) {
            throw new JSONException(e.getMessage());
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static boolean isValidAddress(String addr) {
        return !TextUtils.isEmpty(addr) && 3 == addr.replaceAll("\\d", "").length();
    }
}
