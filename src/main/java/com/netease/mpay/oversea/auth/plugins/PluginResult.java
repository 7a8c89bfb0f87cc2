/*
 * Holds a plugin step's outcome as an int status, a JSON data object and an end flag. The
 * factories always give non-null data with "status" set, plus "plugin" set to the task's name when
 * there is a task. isEnd copies the task's isEndNode and is false when there is no task.
 */
package com.netease.mpay.oversea.auth.plugins;

import org.json.JSONObject;

public final class PluginResult {

    public int status;
    public JSONObject data;

    public boolean isEnd = false;
    /**
     * isSuccess compares status with this value, which is PluginStatus.SUCCESS (0).
     */
    public static int RESULT_SUCCESS = PluginStatus.SUCCESS;
    public static int RESULT_FAILED = PluginStatus.FAILED;


    private PluginResult(int status, JSONObject data,boolean isEnd) {
        this.status = status;
        this.data = data;
        this.isEnd=isEnd;
    }

    public boolean isSuccess() {
        return status == RESULT_SUCCESS;
    }

    /**
     * Null data is replaced by a new object. JSON put errors are swallowed, so a result is still
     * returned.
     */
    public static PluginResult newInstance(int status, JSONObject data, Plugin task) {
        if (null == data) {
            data = new JSONObject();
        }
        try {
            if (null != task) {
                data.put("plugin", task.getName());
            }
            data.put("status", status);
        } catch (Exception e) {
        }
        return new PluginResult(status, data, null != task && task.isEndNode());
    }

    public static PluginResult newInstance(int status, Plugin task) {
        return newInstance(status, null, task);
    }

    /**
     * Status defaults to success when there is no previous result. For example, a previous result
     * with status 1 and data {"plugin":"A"} passed with task B gives status 1 and the same data
     * object, now holding plugin B and status 1.
     */
    public static PluginResult newInstance(PluginResult preTaskResult, Plugin task) {
        int status = RESULT_SUCCESS;
        JSONObject data = null;

        if (null == preTaskResult) {
            data = new JSONObject();
            try {
                if (null != task) {
                    data.put("plugin", task.getName());
                }
                data.put("status", status);
            } catch (Exception e) {
            }
        } else {
            status = preTaskResult.status;
            // The previous result's data object is reused rather than rebuilt, so the final
            // newInstance call overwrites its plugin and status keys.
            data = preTaskResult.data;
            if (null == data) {
                data = new JSONObject();
                try {
                    if (null != task) {
                        data.put("plugin", task.getName());
                    }
                    data.put("status", status);
                } catch (Exception e) {
                }
            }
        }
        return newInstance(status, data, task);
    }
}
