/*
 * Singleton that keeps a per-host map of resolved IPs (HttpDnsMap, saved with dump and read with
 * load) and the anycast server IP, which is stored in SharedPreferences. init must run first. It
 * loads the anycast IP, falling back to the default, loads the map, and registers a network
 * listener that invalidates the map when the network type changes. fetch asks the anycast server
 * through HttpDnsHandler and stores the result. resolve rewrites a URL to the entry's current IP
 * when the entry is preferred, and setIpPrior, switchNextIp and remove change which address is in
 * use. Every lookup is gated on initialized.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.List;

public class HttpDns {
    static final class AnycastIpCache {
        /**
         * Both names are stored Base64-encoded, so the prefs file and key appear only in encoded
         * form.
         */
        private static final String prefsName = NetUtils.base64Encode("httpdns.anycast.cache");
        private static final String prefsKey  = NetUtils.base64Encode("httpdns.anycast.cache.key");

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(prefsName, 0);
        }

        public static String loadAnycastIp(Context context) {
            if (context == null) {
                return null;
            }

            String ret = null;
            SharedPreferences prefs = getPrefs(context);
            // An empty default means nothing has been saved yet, and the method then returns null.
            String stringToLoad = prefs.getString(prefsKey, "");
            if (!TextUtils.isEmpty(stringToLoad)) {
                ret = new String(Base64.decode(stringToLoad, 0));
            }
            return ret;
        }

        public static void saveAnycastIp(Context context, String ip) {
            if (context == null) {
                return;
            }

            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The IP is saved as Base64 text, which loadAnycastIp decodes.
            String stringToDump = Base64.encodeToString(ip.getBytes(), 0);
            editor.putString(prefsKey, stringToDump);
            editor.apply();
        }
    }

    private String anycastIp = null;
    /**
     * Set only after a successful fetch, so a failed attempt is retried on the next fetch or init.
     */
    private volatile boolean anycastUpdated = false; // 标识是否更新过, anycast ip

    private volatile boolean initialized = false;
    private volatile boolean mapLoaded = false;
    private HttpDnsMap dnsMap = null;
    private final DeviceInfoCache.NetworkManager.NetworkChangeListener networkListener = new DeviceInfoCache.NetworkManager.NetworkChangeListener() {
        // -1 means no type has been seen yet. The first call from init happens before the map is
        // loaded, so no invalidation can run at that point.
        int lastNetworkType = -1;
        @Override
        public void onConnected(int networkType) {
            Logging.detail("onConnected: " + networkType);
            if(lastNetworkType != networkType){
                Logging.detail("networkType before: " + lastNetworkType + ", after: " + networkType);
                //网络类型变化时需要清除本地已缓存的httpdns数据
                if(HttpDns.this.dnsMap != null){
                    HttpDns.this.dnsMap.invalidateDnsMap();
                }
            }
            lastNetworkType = networkType;
        }

        @Override
        public void onDisconnected() {
            Logging.detail("onDisconnected");
        }
    };

    private HttpDns() {}

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final HttpDns instance = new HttpDns();
    }

    public static HttpDns getInstance() {
        return InstanceHolder.instance;
    }

    private boolean hasValidRecords() {
        return initialized && (dnsMap != null) && (dnsMap.records != null);
    }

    public boolean fetch(Context context, String url, boolean replaceIps) {
        // Entries are keyed by host, so two URLs on the same host share one entry.
        String key = NetUtils.getHost(url);
        if(TextUtils.isEmpty(key)){
            return false;
        }

        boolean ret = false;
        updateAnycastIp(context); // 更新anycast ip
        HttpDnsHandler serverHandler = new HttpDnsHandler();
        HttpDnsHandler.HostAddressResponse entry = serverHandler.fetchHostAddress(anycastIp, Consts.AUTH_PROJECT, Consts.AUTH_TOKEN, key);
        List<String> ipAddrs = (entry != null) ? entry.addresses : null;
        if ((ipAddrs != null) && (!ipAddrs.isEmpty())) {
            ret = true;
        }

        if (ret) {
            // Creates a fresh map if none was loaded, for example when init was not called.
            if (dnsMap == null) {
                dnsMap = new HttpDnsMap();
            }
            // Replaces any existing entry for this host. It stores the server's ttl and the sync
            // flag, and replaceIps decides whether resolve uses the IPs at once.
            dnsMap.records.put(key, new HttpDnsEntry(ipAddrs).setSyncState(true, entry.ttl).setIpPrior(replaceIps));
            // The whole map is saved after each successful fetch.
            dnsMap.dump(context);
            Logging.detail("======>>> new ip : " + ipAddrs + ", domain : " + key);
        }
        return ret;
    }

    public HttpDnsEntry getCachedEntry(String url) {
        String key = NetUtils.getHost(url);
        HttpDnsEntry entry = (!TextUtils.isEmpty(key) && hasValidRecords())? dnsMap.records.get(key) : null;
        // Expired entries are hidden from callers but stay in the map.
        return (entry != null && entry.isEntryValid()) ? entry : null;
    }

    // key of initHttpDns is an app id, not a host: any synced entry loaded from the local file counts
    public boolean hasSyncedEntry() {
        if (hasValidRecords()) {
            for (HttpDnsEntry entry : dnsMap.records.values()) {
                if (entry.syncSuccess && entry.isEntryValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before any setup work, so a repeated call returns at once.
        initialized = true;
        DeviceInfoCache.init(context);

        int networkType = DeviceInfoCache.getNetworkTypeInt();
        // -1 is treated as no network, and the listener is not told.
        if(networkType != -1){
            networkListener.onConnected(networkType);
        }

        DeviceInfoCache.NetworkManager.getInstance().registerListener(networkListener);

        anycastIp = AnycastIpCache.loadAnycastIp(context);
        if (TextUtils.isEmpty(anycastIp)) {
            anycastIp = Consts.DEFAULT_ANYCAST_IP;
        }
        Logging.detail("======>>> initial anycast ip : " + anycastIp);

        if (!mapLoaded && dnsMap == null) {
            dnsMap = HttpDnsMap.load(context);
            mapLoaded = true;
        }
    }

    public boolean remove(Context context, String url) {
        boolean ret = false;
        if (context != null && hasValidRecords()) {
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null) {
                ret = true;
                // A valid entry is kept with only its preference cleared, so setIpPrior can reuse
                // its addresses. This change is not written to disk.
                if (entry.isEntryValid()) {
                    entry.setIpPrior(false);
                    Logging.detail("======>>> remain ip : " + entry);
                } else {
                    dnsMap.records.remove(NetUtils.getHost(url));
                    dnsMap.dump(context);
                    Logging.detail("======>>> delete ip : " + entry);
                }
            }
        }
        return ret;
    }

    public ResolveDnsResult resolve(String url) {
        try {
            // HTTPS is detected by the lowercase "https" prefix of the trimmed URL.
            boolean isHttps = !TextUtils.isEmpty(url) && NetUtils.toLowerCase(url.trim()).startsWith(Consts.HTTPS_PROTOCOL);
            String hostname = NetUtils.getHost(url);
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && entry.isIpPrior && entry.currentIpValid()) {

                return new ResolveDnsResult(isHttps, url.replaceFirst(hostname, entry.getCurrentIp()), hostname, entry.getCurrentIp());
            }
        } catch (NullPointerException e) {
            // A NullPointerException during the lookup is logged, and null is returned so the
            // caller uses normal resolution.
            Logging.logStacktrace(e);
        }
        return null;
    }

    public boolean setIpPrior(Context context, String url) {
        boolean ret = false;
        if (context != null && hasValidRecords()) {
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && !entry.isIpPrior && !entry.isIpsEmpty()) {
                // In memory only; the map is not dumped here.
                entry.isIpPrior = true;
                ret = true;
            }
        }
        return ret;
    }

    public boolean switchNextIp(Context context, String url) {
        boolean ret = false;
        if (context != null) {
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && entry.isIpPrior && entry.nextIpValid()) {
                ret = entry.switchNextIp();
            }
        }
        return ret;
    }

    public void updateAnycastIp(Context context) {
        // After one success the anycast IP is not fetched again while the process runs.
        if(anycastUpdated){
            return;
        }

        HttpDnsServer serverHandler = new HttpDnsServer();
        String ip = serverHandler.fetchAnycastIp(Consts.HTTP_DNS_ENTRY_URL);
        if (!TextUtils.isEmpty(ip)) {
            anycastIp = ip;
            AnycastIpCache.saveAnycastIp(context, anycastIp);
            anycastUpdated = true;
            Logging.detail("======>>> updated anycast ip : " + ip);
        }
    }
}
