/*
 * Runnable that fills in reachability results for the hosts in HttpDns.hostResults, loading the
 * DNS cache first if it is not yet present. It returns as soon as HttpDns.running is false. A host
 * that already has a cached resolution counts as reachable without being probed.
 */
package com.netease.mpay.httpdns;

import java.util.AbstractMap;

public final class HostChecker implements Runnable {

    public final HttpDns dns;

    @Override
    public final void run() {
        if (!dns.running) {
            return;
        }

        if (dns.dnsCache == null) {
            dns.dnsCache = DnsCacheStore.load(dns.context);
        }

        // keySet() is called through AbstractMap so the call binds to AbstractMap.keySet()
        for (String host : ((AbstractMap<String, Boolean>) dns.hostResults).keySet()) {
            if (!dns.running) {
                return;
            }

            Boolean isOk = dns.hostResults.get(host);
            // Hosts already marked true are skipped. Null or false entries are checked again on
            // each run.
            if (isOk != null && isOk.booleanValue()) {
                continue;
            }

            // Keys that begin with "http" look like full URLs rather than bare host names and are
            // not probed.
            if (host.startsWith("http")) {
                continue;
            }

            boolean result = false;
            ResolveDnsResult cached = HttpDns.getInstance().lookupCache(host);
            if (cached != null) {
                result = true;
            } else {
                result = dns.checkHost(host);
            }
            dns.hostResults.put(host, result);
        }
    }

    public HostChecker(HttpDns dns) {
        this.dns = dns;
    }
}
