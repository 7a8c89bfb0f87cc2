/*
 * Holds one analytics event and turns lists of events into the JSON array that is uploaded.
 * toJsonArray drops records that lack a non-blank key or a positive timestamp. For each remaining
 * record, buildRawJson builds the base fields with buildBaseJson, merges in any fields the record
 * already carried under raw_info, and writes the merged object back as raw_info. The
 * key-and-segmentation constructors stamp the current time and leave carrier, network type, vpn
 * and install time unset unless the setters are called.
 */
package com.netease.mcount.event;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.runtime.ConfigHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    private String eventId;
    private String key;
    private long timestamp;
    private String carrier;
    private String networkType;
    private String vpn;
    private long installTime;
    public JSONObject segmentation;

    /**
     * Optional extra payload; its raw_info entry, if present, is merged over the base fields when
     * the array is built.
     */
    public JSONObject rawInfo;

    public EventRecord(String eventId, String key, long timestamp, String carrier, String networkType, String vpn, long installTime, JSONObject segmentation, JSONObject rawInfo) {
        this.eventId = eventId;
        this.key = key;
        this.timestamp = timestamp;
        this.carrier = carrier;
        this.networkType = networkType;
        this.vpn = vpn;
        this.installTime = installTime;
        this.segmentation = segmentation;
        this.rawInfo = rawInfo;
    }

    /**
     * Converts the map with CommonUtil.mapToJson, then takes the same path as the JSONObject
     * constructor.
     */
    public EventRecord(String key, HashMap<String, Object> segmentation) {
        this(key, CommonUtil.mapToJson(segmentation));
    }


    public EventRecord(String key, JSONObject segmentation) {
        this.key = key;
        this.timestamp = CommonUtil.now();
        this.segmentation = segmentation;
    }


    public static JSONArray toJsonArray(List<EventRecord> records, ConfigHolder config) {
        // Null and empty lists both give an empty array, never null.
        if (records == null || records.size() == 0) {
            return new JSONArray();
        }

        JSONArray arr = new JSONArray();
        for (EventRecord item : records) {
            if (isValid(item)) {
                arr.put(buildRawJson(item, config));
            }
        }

        return arr;
    }

    /**
     * Builds the base fields reported for an event.
     */
    private static JSONObject buildBaseJson(EventRecord item, ConfigHolder config) {
        JSONObject json = new JSONObject();
        if (item == null) return json;
        try {
            json.put("key", item.getKey());
            json.put("timestamp", item.getTimestamp());
            json.put("carrier", item.getCarrier());
            json.put("network_type", item.getNetworkType());
            json.put("vpn", item.getVpn());
            // Integer division by 1000 truncates, e.g. 1999 becomes 1.
            json.put("install_time", item.getInstallTime() / 1000);
            // The value comes from config.uploadUrl; if reading config throws, the exception is
            // logged and only the keys put so far are returned.
            json.put("app_unique_id", config.uploadUrl);
            // A null segmentation leaves the key out entirely instead of sending an empty object.
            if (item.segmentation == null) {
                return json;
            }
            json.put("segmentation", item.getSegmentation());
        } catch (Exception ex) {
            CommonUtil.logException(ex);
        }
        return json;
    }


    private static boolean isValid(EventRecord record) {
        // Whitespace-only keys and timestamps of zero or below are rejected, e.g. a key of two
        // spaces or a timestamp of 0.
        return record != null && record.getKey() != null && !record.getKey().trim().equals("") && record.getTimestamp() > 0;
    }


    private static JSONObject buildRawJson(EventRecord item, ConfigHolder config) {
        JSONObject _json = new JSONObject();
        if (item == null) return _json;

        JSONObject base_info = buildBaseJson(item, config);
        try {
            JSONObject oldjson = item.getRawInfo();
            // The caller's raw_info fields are put after the base fields, so on a name clash the
            // caller's value wins.
            if (oldjson.has("raw_info")) {
                JSONObject tjson = oldjson.getJSONObject("raw_info");
                // 获取key
                Iterator iterator = tjson.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = null;
                    try {
                        value = tjson.get(key);
                        base_info.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // When rawInfo was null, getRawInfo gave a fresh object, so the result holds only
            // raw_info. Otherwise the record's own rawInfo is changed in place and returned.
            oldjson.put("raw_info", base_info);
            return oldjson;
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }
        // Reached only after a JSONException; the empty object is still added to the array by
        // toJsonArray.
        return _json;
    }

    public String getEventId() {
        return eventId;
    }

    public void setRawInfo(JSONObject rawInfo) {
        this.rawInfo = rawInfo;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public String getKey() {
        return key;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getVpn() {
        return vpn;
    }

    public long getInstallTime() {
        return installTime;
    }

    /**
     * Never returns null; the empty object given for a missing segmentation is not stored back.
     */
    public JSONObject getSegmentation() {
        return this.segmentation == null ? new JSONObject() : this.segmentation;
    }

    public JSONObject getRawInfo() {
        return this.rawInfo == null ? new JSONObject() : this.rawInfo;
    }
}
