/*
 * Measures TCP connect time per host name through OkHttp EventListener callbacks. For each
 * registered file name, it keeps the longest connect time seen per host. connectStart stamps the
 * start time in localMap, connectEnd turns the stamp into a duration and merges it into every
 * registered file's map, and connectFailed drops the stamp. get reports one file's results keyed
 * by channel, and only files registered when a connect ends receive its duration.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.EventListener;
import com.netease.ntunisdk.okhttp3.Protocol;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class OkEventListener extends EventListener {
    /**
     * Maps file name to host to longest connect time in milliseconds; guarded by the instance
     * lock.
     */
    private final HashMap<String, HashMap<String, Long>> itemMap;

    /**
     * Maps host name to connect start time in milliseconds; a concurrent map because the callbacks
     * that use it are not synchronized.
     */
    private final ConcurrentHashMap<String, Long> localMap;

    private volatile static OkEventListener inst = null;

    private OkEventListener() {
        itemMap = new HashMap<>();
        localMap = new ConcurrentHashMap<>();
    }

    public static OkEventListener getInstance() {
        if (inst == null) {
            synchronized (OkEventListener.class) {
                if (inst == null) {
                    inst = new OkEventListener();
                }
            }
        }
        return inst;
    }

    /**
     * Registering a name that already exists keeps its collected times.
     */
    public synchronized void register(String fileName) {
        if (!itemMap.containsKey(fileName)) {
            itemMap.put(fileName, new HashMap<String, Long>());
        }
    }

    public synchronized void unregister(String fileName) {
        itemMap.remove(fileName);
    }

    /**
     * Negative durations are clamped to 0 and the larger of old and new wins; for example, a
     * stored 300 stays 300 when 250 arrives. Every registered file gets the value.
     */
    private synchronized void append(String channel, long cost) {
        cost = Math.max(cost, 0);

        for (HashMap<String, Long> subMap : itemMap.values()) {
            if (subMap.containsKey(channel)) {
                Long val = subMap.get(channel);
                if (val == null) {
                    subMap.put(channel, cost);
                } else {
                    subMap.put(channel, Math.max(val.longValue(), cost));
                }
            } else {
                subMap.put(channel, cost);
            }
        }
    }

    /**
     * Returns an empty object for unknown names. IP-literal hosts and hosts with no channel are
     * skipped. When two hosts map to the same channel, the later one in iteration order overwrites
     * the earlier.
     */
    public synchronized JSONObject get(String fileName) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        HashMap<String, Long> subMap = itemMap.get(fileName);
        if (subMap == null) {
            return jsonObject;
        }

        for (Map.Entry<String, Long> entry : subMap.entrySet()) {
            String host = entry.getKey();
            Long value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (Untitles.isIpAddress(host)) {
                continue;
            }
            String channel = Untitles.getChannelTarget(host);
            if (TextUtils.isEmpty(channel)) {
                continue;
            }
            jsonObject.putOpt(channel, value);
        }
        return jsonObject;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        LogUtil.i("OkEventListener", "connectStart: " + call + ", " + inetSocketAddress + ", " + proxy);
        // Keyed by host name, so overlapping connects to the same host share one slot and a later
        // start replaces the earlier stamp.
        localMap.put(inetSocketAddress.getHostName(), System.currentTimeMillis());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        LogUtil.i("OkEventListener", "connectEnd: " + call + ", " + inetSocketAddress + ", " + proxy + ", " + protocol);
        String host = inetSocketAddress.getHostName();
        // Removing the stamp means only the first end after a start is timed; for example, a start
        // at 1000 and an end at 1250 record 250.
        Long pre = localMap.remove(host);
        if (pre != null) {
            long cost = System.currentTimeMillis() - pre.longValue();
            append(host, cost);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        LogUtil.e("OkEventListener", "connectFailed: " + call + ", " + inetSocketAddress + ", " + proxy + ", " + protocol + ", " + ioe);
        String host = inetSocketAddress.getHostName();
        // Failed attempts record no duration; only the pending stamp is dropped.
        localMap.remove(host);
    }
}
