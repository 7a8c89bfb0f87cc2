/*
 * Holds one process-wide client that forwards mpay's HttpDNS calls to the core library. init must
 * run first: it stores the application context, initialises the core resolver once and starts a
 * HostChecker on the background thread. Until then, switchHttpDnsMode and checkHost return false.
 */
package com.netease.mpay.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.dns.HttpDnsMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// mpay's HttpDNS client: the core one (core.httpdns) behind the calls mpay makes
public final class HttpDns {
    private static final HttpDns instance = new HttpDns();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public volatile boolean running;
    public Context context;
    public HttpDnsMap dnsCache;
    public final ConcurrentHashMap<String, Boolean> hostResults = new ConcurrentHashMap<String, Boolean>();
    private volatile boolean httpDnsMode;

    public static HttpDns getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String jfGameId, int publish, boolean debug) {
        Logger2.setDebugEnabled(debug);
        // The debug flag is applied on every call, but a null context, or any call after a
        // successful init, changes nothing else.
        if (context == null || running) {
            return;
        }
        this.context = context.getApplicationContext();
        com.netease.ntunisdk.core.httpdns.dns.HttpDns.getInstance().init(this.context);
        running = true;
        Logger2.logDebug("init: " + jfGameId + ", publish " + publish);
        executor.execute(new HostChecker(this));
    }

    public boolean isHttpDnsMode() {
        return httpDnsMode;
    }

    private static String toUrl(String host) {
        return host.startsWith("http") ? host : "https://" + host;
    }

    // after a failure: next IP, back to the host's own address, or fetch IPs (core HttpDnsAgent)
    public boolean switchHttpDnsMode(String host) {
        if (!running || host == null) {
            return false;
        }
        boolean ret = HttpDnsAgent.switchDnsMode(context, toUrl(host));
        // httpDnsMode ends up true only when lookupCache returns a non-null result for the host
        // after the switch.
        httpDnsMode = lookupCache(host) != null;
        return ret;
    }

    public ResolveDnsResult lookupCache(String host) {
        return resolve(toUrl(host));
    }

    public ResolveDnsResult resolve(String url) {
        return ResolveDnsResult.of(HttpDnsAgent.resolveDnsResult(url));
    }

    public boolean checkHost(String host) {
        return running && com.netease.ntunisdk.core.httpdns.dns.HttpDns.getInstance().fetch(context, toUrl(host), false);
    }
}
