/*
 * Result of a birthday update: the user id, the minor status and the ISO code, plus a JSON string
 * of the last two that toString returns.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

public class BirthdayResult extends BaseData {
    public String userId;
    public int minorStatus;
    public String isoCode;
    public String json;

    public BirthdayResult(String userId, int minorStatus, String isoCode) {
        this.userId = userId;
        this.minorStatus = minorStatus;
        this.isoCode = isoCode;
        // JSONObject.put with a null value removes the key, so a null isoCode leaves iso_code out
        // of the string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("minor_status", this.minorStatus);
            jsonObject.put("iso_code", isoCode);
            this.json = jsonObject.toString();
        } catch (Exception e) {
            // If a put fails, the string still holds the values added before it.
            this.json = jsonObject.toString();
        }
    }

    @Override
    public String toString() {
        return this.json;
    }
}
