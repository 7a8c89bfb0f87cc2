/*
 * Bundles a log entry's source and call type with its original JSON and the JSON to be submitted.
 * All four values are fixed once at construction and are only read back afterwards.
 */
package com.netease.ntunisdk.modules.clientlog.core;

import org.json.JSONObject;

public class ClientLogMessage {
    private final String source;
    private final String callType;
    private final JSONObject originJson;
    private final JSONObject submitJson;

    public String getSource() {
        return source;
    }
    public String getCallType() {
        return callType;
    }
    public JSONObject getOriginJson() {
        return originJson;
    }
    public JSONObject getSubmitJson() {
        return submitJson;
    }
    /**
     * The JSON objects are stored without copying, so later edits made to them by a caller show
     * through the getters.
     */
    public ClientLogMessage(String source, String callType, JSONObject originJson, JSONObject submitJson) {
        this.source = source;
        this.callType = callType;
        this.originJson = originJson;
        this.submitJson = submitJson;
    }
}
