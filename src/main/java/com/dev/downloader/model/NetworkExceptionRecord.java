/*
 * Counts HTTP status codes overall and per host key (derived by Untitles.getChannelTarget) under
 * the instance lock, then writes positive counts into a JSON object. A request can move its count
 * from a previous code to a new one, and clear resets both tallies.
 */
package com.dev.downloader.model;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.dev.downloader.utils.Untitles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkExceptionRecord {
    private final SparseIntArray httpCodeMap;

    /**
     * Maps each host key to its per-code counts; a host is added on the first append whose URL
     * yields a non-empty key.
     */
    private final HashMap<String, SparseIntArray> hostHttpCodeMap;

    public NetworkExceptionRecord() {
        httpCodeMap = new SparseIntArray();
        hostHttpCodeMap = new HashMap<>();
    }

    /**
     * URLs that are empty or yield an empty host key are counted only in the overall tally.
     */
    public synchronized void append(int code, String url) {
        httpCodeMap.put(code, httpCodeMap.get(code, 0) + 1);

        if (!TextUtils.isEmpty(url)) {
            String host = Untitles.getChannelTarget(url);
            if (!TextUtils.isEmpty(host)) {
                SparseIntArray subMap = hostHttpCodeMap.get(host);
                if (subMap == null) {
                    subMap = new SparseIntArray();
                    hostHttpCodeMap.put(host, subMap);
                }
                subMap.put(code, subMap.get(code, 0) + 1);
            }
        }
    }

    /**
     * Moves one count from prevCode to code. For example, a request logged as 503 and then as 200
     * leaves 503 at 0 and 200 at 1. If prevCode was never counted, its entry becomes 0 rather than
     * -1, because the missing value defaults to 1.
     */
    public synchronized void append(int code, int prevCode, String url) {
        httpCodeMap.put(code, httpCodeMap.get(code, 0) + 1);

        //prevCode记录1次
        httpCodeMap.put(prevCode, httpCodeMap.get(prevCode, 1) - 1);

        if (!TextUtils.isEmpty(url)) {
            String host = Untitles.getChannelTarget(url);
            if (!TextUtils.isEmpty(host)) {
                SparseIntArray subMap = hostHttpCodeMap.get(host);
                if (subMap == null) {
                    subMap = new SparseIntArray();
                    hostHttpCodeMap.put(host, subMap);
                }
                subMap.put(code, subMap.get(code, 0) + 1);
                subMap.put(prevCode, subMap.get(prevCode, 1) - 1);
            }
        }
    }

    /**
     * Codes with a count of 0 or below are skipped, so a host whose counts were all moved away
     * appears as an empty object. Any exception is swallowed and may leave obj partly filled.
     */
    public synchronized void getAll(JSONObject obj) {
        try {
            JSONObject hostObj = new JSONObject();
            for (Map.Entry<String, SparseIntArray> entry : hostHttpCodeMap.entrySet()) {
                String host = entry.getKey();
                SparseIntArray subMap = entry.getValue();

                JSONObject subObj = new JSONObject();
                for (int i = 0; i < subMap.size(); ++i) {
                    int key = subMap.keyAt(i);
                    int value = subMap.valueAt(i);
                    if (value > 0) {
                        subObj.putOpt(key + "", value);
                    }
                }

                hostObj.putOpt(host, subObj);
            }
            //有的host已经使用，但是httpcode为空
            obj.putOpt("httpcode_info", hostObj);

            JSONObject codeObj = new JSONObject();
            for (int i = 0; i < httpCodeMap.size(); ++i) {
                int key = httpCodeMap.keyAt(i);
                int value = httpCodeMap.valueAt(i);
                if (value > 0) {
                    codeObj.putOpt(key + "", value);
                }
            }
            obj.putOpt("httpcode_num", codeObj);
        } catch (Exception e) {
            //ignore
        }
    }

    public synchronized void clear() {
        httpCodeMap.clear();
        hostHttpCodeMap.clear();
    }
}
