/*
 * Holds the resolved IP list for one host, with a sync time and lifetime, plus a cursor for trying
 * the IPs in order. An IP is returned only while sync time plus TTL lies in the future, and the
 * cursor moves forward only, never wrapping. dumpEntry and loadEntry turn an entry into JSON text
 * and back.
 */
package com.netease.ntunisdk.core.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.widget.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsEntry {
    private static final long DEFAULT_TTL_MILLIS = 300000L;

    public final List<String> ipAddresses;
    public int currentIndex = 0;
    public long syncTimestamp = 0;
    public long syncTtlMillis = DEFAULT_TTL_MILLIS;
    public boolean syncSuccess = false;
    public boolean isIpPrior = false;

    public HttpDnsEntry(List<String> ipAddresses) {
        // A null list becomes empty; a non-null list is stored as given, not copied.
        this.ipAddresses = ipAddresses != null ? ipAddresses : new ArrayList<String>();
    }

    public HttpDnsEntry setSyncState(boolean success, int ttl) {
        syncSuccess = success;
        syncTimestamp = System.currentTimeMillis();
        // ttl is in seconds, e.g. 60 gives 60000 ms; zero or negative keeps the previous lifetime,
        // 300000 ms by default.
        if (ttl > 0) {
            syncTtlMillis = ttl * 1000L;
        }
        return this;
    }

    public HttpDnsEntry setIpPrior(boolean ipPrior) {
        isIpPrior = ipPrior;
        return this;
    }

    public boolean isEntryValid() {
        // syncTimestamp starts at 0, so an entry that was never synced or loaded counts as
        // expired.
        return System.currentTimeMillis() - syncTimestamp < syncTtlMillis;
    }

    public boolean isIpsEmpty() {
        return ipAddresses.isEmpty();
    }

    private boolean indexValid(int index) {
        return isEntryValid() && index >= 0 && index < ipAddresses.size();
    }

    public boolean currentIpValid() {
        return indexValid(currentIndex);
    }

    public boolean nextIpValid() {
        return indexValid(currentIndex + 1);
    }

    public String getCurrentIp() {
        return currentIpValid() ? ipAddresses.get(currentIndex) : null;
    }

    public boolean switchNextIp() {
        // With three IPs the index goes 0, 1, 2 and then stays at 2 while this returns false;
        // expiry also makes it return false.
        if (nextIpValid()) {
            currentIndex++;
            return true;
        }
        return false;
    }

    // {"ips":"ip1#ip2","timestamp":..,"ttl":..} as mpay's DnsCacheEntry wrote it; HttpDnsMap separates entries with ';' and '%'
    public String dumpEntry() {
        try {
            JSONObject object = new JSONObject();
            object.put("ips", TextUtils.join("#", ipAddresses));
            object.put("timestamp", syncTimestamp);
            object.put("ttl", syncTtlMillis);
            return object.toString();
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        }
        return "";
    }

    // only synced entries are dumped
    public static HttpDnsEntry loadEntry(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // An empty ips string splits into one empty element, so a dumped empty list loads back
        // with one blank IP.
        HttpDnsEntry entry = new HttpDnsEntry(new ArrayList<String>(Arrays.asList(object.getString("ips").split("#"))));
        entry.syncTimestamp = object.getLong("timestamp");
        // ttl is read back in milliseconds as dumped, not as setSyncState seconds; currentIndex
        // and isIpPrior are not stored, so they come back as 0 and false.
        entry.syncTtlMillis = object.getLong("ttl");
        entry.syncSuccess = true;
        return entry;
    }

    @Override
    public String toString() {
        return "HttpDnsEntry{ipAddresses=" + ipAddresses + ", currentIndex=" + currentIndex + ", isIpPrior=" + isIpPrior + ", syncSuccess=" + syncSuccess + '}';
    }
}
