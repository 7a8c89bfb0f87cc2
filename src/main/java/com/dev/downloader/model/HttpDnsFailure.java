/*
 * Collects distinct strings in one lazily created shared instance and hands them out in batches.
 */
package com.dev.downloader.model;

import java.util.HashSet;

import org.json.JSONArray;

public class HttpDnsFailure {

    private final HashSet<String> contentSet;

    private volatile static HttpDnsFailure inst = null;

    private HttpDnsFailure() {
        contentSet = new HashSet<>();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static HttpDnsFailure getInstance() {
        if (inst == null) {
            synchronized (HttpDnsFailure.class) {
                if (inst == null) {
                    inst = new HttpDnsFailure();
                }
            }
        }
        return inst;
    }

    public synchronized void append(String content) {
        contentSet.add(content);
    }

    /**
     * Returns null when nothing is stored. Otherwise it returns each stored string once and
     * empties the set, so duplicates appended before a drain are reported a single time.
     */
    public synchronized JSONArray getAllAndDel() {
        if (contentSet.isEmpty()) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (String content : contentSet) {
            array.put(content);
        }
        contentSet.clear();
        return array;
    }

}
