/*
 * Checks whether a host can be reached. canReach delegates to canReachBasic, which sends an HTTPS
 * HEAD request to a fixed path and treats any HTTP status as reachable. canReachIcmp instead
 * resolves through the system DNS and tests each address with InetAddress.isReachable.
 */
package com.dev.downloader.task;

import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Dns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

/**
 * for url test
 */
public class PingTestTask {

    public static boolean canReach(String hostname, int timeout) {
        return canReachBasic(hostname, timeout);
    }

    public static boolean canReachBasic(String domain, int timeout) {
        boolean res = false;
        HttpURLConnection conn = null;
        final String url = "https://" + domain + "/orbitdetect";
        try {
            conn = (HttpURLConnection) (new URL(url).openConnection());
            conn.setRequestMethod("HEAD");
            // Only the connect timeout is set; reading the response uses the connection's default
            // timeout.
            conn.setConnectTimeout(timeout);
            // Any status, including 404 or 500, counts as reachable; getResponseCode returns -1
            // only when the reply is not valid HTTP.
            res = conn.getResponseCode() > -1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        LogUtil.i("PingTask", "canReach : " + domain + " : " + res);
        return res;
    }

    private static boolean canReachIcmp(String hostname) {
        List<InetAddress> addrList = null;
        try {
            addrList = Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addrList == null) return false;
        // Counts down per failed address; with 3 addresses and 2 failures it ends at 1, so true.
        short cnt = (short) addrList.size();
        for (InetAddress address : addrList) {
            boolean reachable = false;
            try {
                // Addresses are tried one after another, so the wait can reach 300 ms per address.
                reachable = address.isReachable(300);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!reachable) {
                cnt--;
            }
        }
        return cnt > 0;
    }
}
