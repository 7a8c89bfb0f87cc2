/*
 * Accumulates per-host download counts and per-URL byte totals, guarding both maps with the object
 * lock, and writes them into JSON objects for reporting. Counts come from host item arrays, either
 * in bulk with a parallel counts array or one index at a time. getCountIntoJson and
 * getSizeIntoJson copy the totals out, with each key passed through Untitles.getChannelTarget.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.utils.Untitles;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnStatistics {
    /**
     * Running byte total per URL key, added to by markSize.
     */
    public final HashMap<String, Long> calculatedSize = new HashMap<>();
    /**
     * Running count per host string taken from the item arrays.
     */
    public final HashMap<String, Integer> calculatedCount = new HashMap<>();

    public CdnStatistics() {
    }

    /**
     * Adds counts[i] to the tally of infos[i].host for each i, so counts is read as parallel to
     * infos and needs at least infos.length entries. Null for either argument is a no-op. Example:
     * hosts {a,b}, counts {2,3} and an existing a=1 give a=3, b=3.
     */
    public synchronized void markCount(ConfigModel3.HostEntry.Item[] infos, int[] counts) {
        if (counts == null || infos == null) {
            return;
        }
        for (int i = 0; i < infos.length; i++) {
            final String ip = infos[i].host;
            Integer count = calculatedCount.get(ip);
            if (count == null) {
                count = 0;
            }
            calculatedCount.put(ip, count + counts[i]);
        }
    }

    /**
     * Adds one to the tally of the host at index; a null array or an out-of-range index changes
     * nothing.
     */
    public synchronized void markSingleCount(ConfigModel3.HostEntry.Item[] infos, int index) {
        if (infos == null || index < 0 || index >= infos.length) {
            return;
        }
        final String ip = infos[index].host;
        Integer count = calculatedCount.get(ip);
        if (count == null) {
            count = 0;
        }
        calculatedCount.put(ip, ++count);
    }

    /**
     * The first call for a URL starts from 0, so markSize("u",100) then markSize("u",50) stores
     * 150.
     */
    public synchronized void markSize(String url, long size) {
        Long mSize = calculatedSize.get(url);
        if (mSize == null) {
            mSize = 0L;
        }
        calculatedSize.put(url, mSize + size);
    }

    public synchronized void getCountIntoJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : calculatedCount.entrySet()) {
            Integer value = entry.getValue();
            // Only positive counts are written.
            if (value != null && value > 0) {
                json.putOpt(Untitles.getChannelTarget(entry.getKey()), value);
            }
        }
    }

    public synchronized void getSizeIntoJson(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        for (Map.Entry<String, Long> entry : calculatedSize.entrySet()) {
            String host = Untitles.getChannelTarget(entry.getKey());
            // Entries whose mapped key is empty are skipped.
            if (!TextUtils.isEmpty(host)) {
                json.putOpt(host, entry.getValue());
            }
        }
    }
}
