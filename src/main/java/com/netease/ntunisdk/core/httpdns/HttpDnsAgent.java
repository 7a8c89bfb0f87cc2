/*
 * Exposes static entry points that start the HttpDns singleton, rewrite a URL to a cached IP, and
 * move a host between its cached IPs and normal resolution. initHttpDns must run first so that the
 * singleton loads its stored map and anycast IP. If no synced entry was loaded, it refreshes the
 * anycast IP on a background thread, and later fetches use that IP.
 */
package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsAgent {

    /**
     * A single thread means refresh tasks from repeated init calls run one after another, and each
     * later task returns early once a refresh has succeeded.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static void initHttpDns(Context context, String key) {
        Logging.detail(String.format("initHttpDns: %s", key));
        HttpDns.getInstance().init(context);

        if (HttpDns.getInstance().hasSyncedEntry()) {
            // 加载了本地文件的httpDns，不需要更新anycast ip了；
        } else {
            // 在子线程里更新anycast ip, 之后的httpDns使用update后的ip
            executor.submit(new Runnable(){
                @Override
                public final void run(){
                    HttpDns.getInstance().updateAnycastIp(context);
                }
            });
        }
    }

    public static ResolveDnsResult resolveDnsResult(String url) {
        ResolveDnsResult result = null;
        result = HttpDns.getInstance().resolve(url);
        return result;
    }

    // 在httpDns的ip与原ip之间切换
    public static boolean switchDnsMode(Context context, String key) {
        Logging.detail(String.format("switchDnsMode: %s", key));
        boolean ret = false;
        // getCachedEntry reduces the key to its host and returns null for a missing or expired
        // entry, which sends the call to the fetch branch.
        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(key);
        if (entry != null && entry.isIpPrior) {
            if (entry.nextIpValid()) {
                // 使用httpDns 切换到下一个ip
                Logging.detail("switchDnsMode: -> use next ip");
                ret = HttpDns.getInstance().switchNextIp(context, key);
            } else {
                // 使用httpDns 切换到使用原ip
                Logging.detail("switchDnsMode: -> ip to local");
                // Once no next IP is left, remove clears IP preference on a still-valid entry, so
                // the next switch takes the setIpPrior branch instead of fetching again.
                ret = HttpDns.getInstance().remove(context, key);
            }
        } else {
            if (entry != null && !entry.isIpsEmpty()) {
                // 使用原ip 切换到使用httpDns
                Logging.detail("switchDnsMode: -> local to ip");
                ret = HttpDns.getInstance().setIpPrior(context, key);
            } else {
                // 从服务器拉取ip并优先使用
                Logging.detail("switchDnsMode: -> fetch & use ip");
                // fetch makes the network request on the calling thread and may first refresh the
                // anycast IP. With true, the new addresses are used at once.
                ret = HttpDns.getInstance().fetch(context, key, true);
            }
        }
        return ret;
    }
}
