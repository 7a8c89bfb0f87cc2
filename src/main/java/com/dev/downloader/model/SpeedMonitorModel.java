/*
 * Measures download throughput in windows of at least three seconds and builds a histogram of how
 * many windows fell into each labelled speed level. When the PCDN option is on and speed stays
 * low, it may switch that option off. record is called with each chunk's byte count. The first
 * call only starts the clock; once a window reaches INTERVAL ms, endOne works out bytes per
 * second, updates the low-speed counter and starts the next window. appendResults writes the
 * histogram under "speed_num".
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMonitorModel {

    private static final String TAG = "SpeedMonitorModel";

    // 每3秒采样一次
    private static final int INTERVAL = 3000;

    /**
     * Ascending thresholds in bytes per second, matched by index to SPEED_LEVEL_TAG.
     */
    private static final int[] SPEED_LEVEL = new int[]{
            0, 1024, 100 * 1024, 1024 * 1024, 1024 * 1024 * 2, 1024 * 1024 * 3, 1024 * 1024 * 4, 1024 * 1024 * 6, 1024 * 1024 * 8,
            1024 * 1024 * 10, 1024 * 1024 * 12, 1024 * 1024 * 15, 1024 * 1024 * 20, 1024 * 1024 * 30, 1024 * 1024 * 40,
            1024 * 1024 * 50, 1024 * 1024 * 60, 1024 * 1024 * 70, 1024 * 1024 * 80, 1024 * 1024 * 90
    };
    private static final String[] SPEED_LEVEL_TAG = new String[]{
            "0", "1KB", "100KB", "1MB", "2MB", "3MB", "4MB", "6MB", "8MB", "10MB", "12MB", "15MB", "20MB", "30MB", "40MB", "50MB", "60MB", "70MB", "80MB", "90MB"
    };
    /**
     * Window counts keyed by level tag; null until the first window completes.
     */
    private HashMap<String, Integer> cntMap;

    // 每3秒取一次
    private long startTime;
    private long endTime;
    private long bytesReadTotal = 0;
    private ConfigModel3.PCDN pcdn;
    /**
     * Number of consecutive low-speed windows seen while the PCDN checks apply.
     */
    private int lowCnt = 0;
    private String client;
    private boolean isList = false;

    public void setThreshold(ConfigModel3.PCDN pcdn, String client, boolean isList) {
        this.pcdn = pcdn;
        this.client = client;
        this.isList = isList;
    }

    /**
     * The bytes passed on the very first call are not counted, because that call only sets
     * startTime.
     */
    public synchronized void record(long capacity, long l) {
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
            return;
        }
        bytesReadTotal += l;
        endTime = System.currentTimeMillis();
        if (endTime - startTime >= INTERVAL) {
            endOne(capacity);
        }
    }

    private void endOne(long capacity) {
        long seconds = endTime - startTime;
        // The duration is in milliseconds, hence the factor 1000: 6,000,000 bytes over 3000 ms
        // gives 2,000,000 bytes per second.
        long speed = bytesReadTotal * 1000 / seconds;
        LogUtil.i(TAG, "monitor speed: " + speed);
        // The PCDN checks run only when PCDN is enabled, the client has no net limit and the
        // download is not a list download; capacity must also reach pcdn.limit.
        if (pcdn != null
                && pcdn.enable
                && GlobalOptions.getNetLimit(client) <= 0
                && !isList
        ) {
            if (capacity >= pcdn.limit) {
                if (speed < pcdn.speedThreshold) {
                    lowCnt++;
                } else {
                    lowCnt = 0;
                }
                // It takes sampleTime + 1 consecutive low windows to trigger, and any fast window
                // resets the count. Turning PCDN off changes the pcdn object passed to
                // setThreshold.
                if (lowCnt > pcdn.sampleTime) {
                    pcdn.enable = false;
                    lowCnt = 0;
                    LogUtil.e(TAG, "pcdn speed close");
                }
            }
        }
        appendCntMap(speed);
        bytesReadTotal = 0;
        // The next window starts where this one ended, so windows follow on without gaps.
        startTime = endTime;
    }

    private void appendCntMap(long speed) {
        if (null == cntMap) {
            cntMap = new HashMap<>();
        }
        // Scans from the highest level and takes the first threshold strictly below the speed. For
        // example, 2,000,000 B/s is above 1,048,576 but not above 2,097,152, so it counts under
        // "1MB". A speed of 0 matches no level and is not counted.
        for (int i = SPEED_LEVEL.length - 1; i >= 0; i--) {
            int thresh = SPEED_LEVEL[i];
            if (speed > thresh) {
                String key = SPEED_LEVEL_TAG[i];
                Integer value = cntMap.get(key);
                if (null == value) {
                    value = 0;
                }
                value++;
                cntMap.put(key, value);
                break;
            }
        }
    }

    public void appendResults(JSONObject result) throws JSONException {
        // If no window has completed yet, nothing is written.
        if (null == result || null == cntMap) {
            return;
        }
        JSONObject cnt = new JSONObject();
        for (Map.Entry<String, Integer> entry : cntMap.entrySet()) {
            cnt.putOpt(entry.getKey(), entry.getValue());
        }
        result.putOpt("speed_num", cnt);
    }
}
