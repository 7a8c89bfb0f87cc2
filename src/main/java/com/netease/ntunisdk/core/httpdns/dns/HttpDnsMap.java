package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.security.Base64;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsMap {
    /**
     * A concurrent map, because the network listener can clear it while lookups read or fetch
     * writes.
     */
    public final Map<String, HttpDnsEntry> records = new ConcurrentHashMap<String, HttpDnsEntry>();

    private static final String prefsName = NetUtils.base64Encode("httpdns.dns.cache");
    private static final String prefsKey  = NetUtils.base64Encode("httpdns.dns.cache.key");

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, 0);
    }

    /**
     * The stored value is Base64 of "host%entry;host%entry". Pieces without a '%' are skipped. An
     * error part-way keeps the records already parsed.
     */
    public static HttpDnsMap load(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String loadString = prefs.getString(prefsKey, "");
        HttpDnsMap cache = new HttpDnsMap();
        if (!TextUtils.isEmpty(loadString)) {
            try {
                loadString = new String(Base64.decode(loadString, 0));
                Logging.detail("loadString = " + loadString);
                String[] entryStrings = loadString.split(";");
                for (String entryStr : entryStrings) {
                    // Only the first two '%'-separated parts are used. Anything after a second '%'
                    // is ignored.
                    String[] keyValue = entryStr.trim().split("%");
                    if (keyValue.length > 1) {
                        cache.records.put(keyValue[0].trim(), HttpDnsEntry.loadEntry(keyValue[1].trim()));
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Logging.logStacktrace(e);
            } catch (Exception e) {
                Logging.logStacktrace(e);
            }
        }
        return cache;
    }

    /**
     * Overwrites the whole stored value. Entries with no IPs or an empty host are left out, so
     * they disappear on the next load.
     */
    public void dump(Context context) {
        try {
            StringBuilder dumpString = new StringBuilder();
            Iterator<Map.Entry<String, HttpDnsEntry>> iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, HttpDnsEntry> entry = iterator.next();
                String key = entry.getKey();
                HttpDnsEntry record = entry.getValue();
                if (!TextUtils.isEmpty(key) && record != null && (!record.isIpsEmpty())) {
                    if (dumpString.length() > 0) {
                        dumpString.append(";");
                    }

                    dumpString.append(key);
                    dumpString.append("%");
                    dumpString.append(record.dumpEntry());
                }
            }
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            String stringToDump = dumpString.toString();
            Logging.detail("dumpString = " + stringToDump);
            editor.putString(prefsKey, Base64.encodeToString(stringToDump.getBytes(), 0));
            editor.apply();
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
    }

    /**
     * Clears memory only. The stored copy stays until the next dump writes the now smaller map.
     */
    public void invalidateDnsMap(){

        if(records != null){
            records.clear();
        }
    }
}
