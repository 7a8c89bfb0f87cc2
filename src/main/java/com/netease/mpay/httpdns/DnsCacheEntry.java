/*
 * Holds one host's resolved IP addresses together with the time they were fetched and a TTL, plus
 * a cursor that steps through the addresses while the entry is still fresh. Entries round-trip
 * through a small JSON object with the keys "ips", "timestamp" and "ttl". currentIndex, ipPrior
 * and syncSuccess are not written, so fromJson leaves them at their defaults.
 */
package com.netease.mpay.httpdns;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DnsCacheEntry {

    public boolean ipPrior;
    public boolean syncSuccess;
    public final List<String> ipAddresses;
    public int currentIndex;
    public long syncTimestamp;
    /**
     * Defaults to 300000 ms (five minutes). It and syncTimestamp are in milliseconds and are
     * compared with System.currentTimeMillis() in tryAdvance.
     */
    public long syncTtlMillis;

    public DnsCacheEntry(List<String> ipAddresses) {
        this.ipAddresses = ipAddresses;
        this.ipPrior = false;
        this.syncSuccess = false;
        this.syncTimestamp = 0;
        this.syncTtlMillis = 300000L;
    }

    public final String toJson() {
        try {
            JSONObject object = new JSONObject();

            // An empty address list is stored as an empty string, with no separators.
            String ips = "";
            if (!ipAddresses.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                builder.append(ipAddresses.get(0));
                for (int i = 1; i < ipAddresses.size(); i++) {
                    builder.append("#");
                    builder.append(ipAddresses.get(i));
                }
                ips = builder.toString();
            }
            object.put("ips", ips);
            object.put("timestamp", syncTimestamp);
            object.put("ttl", syncTtlMillis);

            return object.toString();
        } catch (JSONException e) {
            Logger2.log(e);
        }

        // Reached only after a JSONException has been logged, so callers get an empty string
        // rather than null.
        return "";
    }

    /**
     * Steps to the next address only while the entry is younger than its TTL and the next index
     * lies inside the list. Otherwise currentIndex is left unchanged and false is returned.
     * Example: with 2 addresses and currentIndex 1, newIndex 2 fails the bound check. The newIndex
     * >= 0 test rejects the negative value that comes from overflow at Integer.MAX_VALUE.
     */
    public final boolean tryAdvance() {
        int newIndex = currentIndex + 1;
        boolean result =
            System.currentTimeMillis() - syncTimestamp < syncTtlMillis
                    && newIndex >= 0
                    && newIndex < ipAddresses.size();
        if (result) {
            currentIndex++;
        }
        return result;
    }

    public static DnsCacheEntry fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String ips = object.getString("ips");
            // Arrays.asList gives a fixed-size list, so a later add or remove on ipAddresses
            // throws UnsupportedOperationException.
            DnsCacheEntry entry = new DnsCacheEntry(Arrays.asList(ips.split("#")));
            entry.syncTimestamp = object.getLong("timestamp");
            entry.syncTtlMillis = object.getLong("ttl");
            return entry;
        } catch (JSONException e) {
            Logger2.log(e);
        }
        // Malformed JSON or a missing key yields null, so callers must check for it.
        return null;
    }

    @Override
    public final String toString() {
        return "HttpDnsEntry{" +
                "ipAddresses=" + ipAddresses +
                ", currentIndex=" + currentIndex +
                ", syncTimestamp=" + syncTimestamp +
                ", syncTtlMillis=" + syncTtlMillis +
                ", isIpPrior=" + ipPrior +
                ", syncSuccess=" + syncSuccess +
                '}';
    }
}
