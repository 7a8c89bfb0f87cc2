/*
 * Holds a log waiting to be uploaded in final fields: a category, key, carrier, network type,
 * timestamp and a JSON attribute payload. toJsonArray keeps only entries with a non-blank key and
 * a positive timestamp, and puts each entry's attributes object into the array as is.
 */
package com.netease.mcount.upload;

import com.netease.mcount.util.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingLog {
    private final String category;
    private final String key;
    private final long timestamp;
    private final String carrier;
    private final String networkType;
    private final JSONObject attributes;

    public PendingLog(String category, String key, String carrier, String networkType, long timestamp, JSONObject attributes) {
        this.category = category;
        this.key = key;
        this.carrier = carrier;
        this.networkType = networkType;
        this.timestamp = timestamp;
        this.attributes = attributes;
    }

    public PendingLog(String key, String carrier, String networkType, JSONObject attributes) {
        // The short form leaves category null and takes CommonUtil.now() as the timestamp.
        this(null, key, carrier, networkType, CommonUtil.now(), attributes);
    }

    public static JSONArray toJsonArray(List<PendingLog> logs) {
        if (logs == null || logs.size() == 0) {
            return new JSONArray();
        }

        JSONArray arr = new JSONArray();
        for (PendingLog item : logs) {
            if (isValid(item)) {
                arr.put(attributesOf(item));
            }
        }

        return arr;
    }

    /**
     * Reads the field directly, so a null attributes value is passed to put as null, not as the
     * empty object that getAttributes would give.
     */
    private static JSONObject attributesOf(PendingLog log) {
        return log.attributes;
    }

    private static boolean isValid(PendingLog log) {
        return log != null && log.getKey() != null && !log.getKey().trim().equals("") && log.getTimestamp() > 0;
    }

    public String getCategory() {
        return category;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getNetworkType() {
        return networkType;
    }

    public JSONObject getAttributes() {
        return this.attributes == null ? new JSONObject() : this.attributes;
    }
}
