/*
 * Mutable row object for the client log table, where each column has a plain getter and setter.
 * getJsonString serializes seven of the columns into a JSON string, leaving ID and status out.
 */
package com.netease.ntunisdk.modules.clientlog.database;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import org.json.JSONObject;

// client log table
public class ClientLogTable {
    /**
     * Row key, kept on the object only; getJsonString never writes it.
     */
    private int ID;
    private String log;
    private String type;
    private String sdk;
    private String platform;
    private String timestamp;
    /**
     * Kept on the row only and left out of the JSON produced by getJsonString.
     */
    private int status;
    private String udid;
    private String transid;

    public int getID() {
        return ID;
    }
    public void setID(int id) {
        this.ID = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getSdk() {
        return sdk;
    }
    public void setSdk(String sdk) {
        this.sdk = sdk;
    }
    public String getPlatform() {
        return platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    public String getLog() {
        return log;
    }
    public void setLog(String log) {
        this.log = log;
    }
    public String getUdid() {
        return udid;
    }
    public void setUdid(String udid) {
        this.udid = udid;
    }
    public String getTransid() {
        return transid;
    }
    public void setTransid(String transid) {
        this.transid = transid;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getJsonString() {
        JSONObject result = new JSONObject();
        // JSONObject.put can throw a checked JSONException, so each put is guarded, and a null
        // field removes its key rather than storing a value.
        try {
            result.put("log", log);
            result.put("sdk", sdk);
            result.put("udid", udid);
            result.put("type", type);
            result.put("transid", transid);
            result.put("platform", platform);
            result.put("timestamp", timestamp);
        }catch (Exception e) {
            LogModule.d("ClientLogModule", "getJsonString Exception: " + e.getMessage());
        }
        // Keys added before any failure are kept, so a failure gives partial JSON instead of an
        // exception, and an all-null row gives an empty object.
        return result.toString();
    }

}
