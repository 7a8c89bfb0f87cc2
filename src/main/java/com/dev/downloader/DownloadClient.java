/*
 * Builds and caches one OkHttp client per job client name, in two maps. Primary clients resolve
 * through OrbitClientDns and backup clients through OrbitClientBackupDns. Both clients of a name
 * share one Dispatcher, held in a third map that is only ever added to. Because of that sharing,
 * clearQueue sees the queued calls of both clients and they share one per-host limit. Every public
 * method synchronizes on the class, which guards all three maps. Cached clients are dropped when
 * GlobalOptions reports a protocol or cache change, and are rebuilt when a job asks for other
 * timeouts.
 */
package com.dev.downloader;

import com.dev.downloader.constant.ParamConst;
import com.dev.downloader.interceptor.EtagInterceptor;
import com.dev.downloader.interceptor.ExtraHttpDnsInterceptor;
import com.dev.downloader.interceptor.HC416Interceptor;
import com.dev.downloader.interceptor.HeaderInterceptor;
import com.dev.downloader.interceptor.HostTakePlaceInterceptor;
import com.dev.downloader.interceptor.LoggingInterceptor;
import com.dev.downloader.interceptor.NetworkCheckInterceptor;
import com.dev.downloader.interceptor.OrbitClientBackupDns;
import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.interceptor.QuicInterceptor;
import com.dev.downloader.interceptor.TokenAuthInterceptor;
import com.dev.downloader.interceptor.XyVodInterceptor;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.OkEventListener;
import com.dev.downloader.thread.CommonThreads;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Dispatcher;
import com.netease.ntunisdk.okhttp3.Dns;
import com.netease.ntunisdk.okhttp3.Ob3CtDeque;
import com.netease.ntunisdk.okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * one OkHttp client per client name of the jobs ("default", "append"...), sharing its dispatcher with its backup client
 */
public class DownloadClient {
    private static final String TAG = "DownloadClient";

    /**
     * Keyed by client name; a null BaseModel maps to ParamConst.DEFAULT_CLIENT.
     */
    private static final HashMap<String, OkHttpClient> clients = new HashMap<>();
    private static final HashMap<String, OkHttpClient> backupClients = new HashMap<>();
    private static final HashMap<String, Dispatcher> dispatchers = new HashMap<>();

    public static synchronized OkHttpClient getClient(BaseModel base) {
        return get(clients, base, OrbitClientDns.instance);
    }

    /**
     * resolveRetry is only logged; the backup client is picked by name alone.
     */
    public static synchronized OkHttpClient getBackupClient(BaseModel base, short resolveRetry) {
        LogUtil.i(TAG, "backup client, resolve retry " + resolveRetry);
        return get(backupClients, base, OrbitClientBackupDns.getInstance());
    }

    /**
     * cancels the calls of a job that wait in the dispatcher
     */
    public static synchronized void clearQueue(BaseModel base) {
        Dispatcher dispatcher = dispatchers.get(nameOf(base));
        if (null == dispatcher) {
            return;
        }
        // Only calls still waiting in the dispatcher are looked at; calls already running are left
        // alone.
        for (Call call : dispatcher.queuedCalls()) {
            DownFile downFile = call.request().tag(DownFile.class);
            // Identity comparison: only calls made for this very BaseModel instance are cancelled.
            // Calls without a DownFile tag are skipped.
            if (null != downFile && downFile.base == base) {
                call.cancel();
            }
        }
    }

    private static String nameOf(BaseModel base) {
        return null == base ? ParamConst.DEFAULT_CLIENT : base.client;
    }

    private static OkHttpClient get(HashMap<String, OkHttpClient> map, BaseModel base, Dns dns) {
        final String name = nameOf(base);
        // Protocols are fixed when a client is built, so a protocol change drops every client in
        // both maps, whichever map was asked for.
        if (GlobalOptions.isProtocolChanged()) {
            clients.clear();
            backupClients.clear();
        }
        // The cache is bound per name at build time, so only this name's primary and backup
        // clients are dropped.
        if (GlobalOptions.isCacheChanged(name)) {
            clients.remove(name);
            backupClients.remove(name);
        }
        OkHttpClient client = map.get(name);
        if (null == client) {
            // A new client reuses the name's existing dispatcher, which is how the primary and
            // backup clients come to share it.
            Dispatcher dispatcher = dispatchers.get(name);
            if (null == dispatcher) {
                dispatcher = newDispatcher(base);
                dispatchers.put(name, dispatcher);
            }
            client = newClient(name, dispatcher, dns);
            map.put(name, client);
        }
        // When the job's timeouts differ from the cached client's, a derived client replaces the
        // cached one. The write timeout follows the read timeout. A cached client with 10000/10000
        // and a job asking 5000/10000 yields a client with connect 5000 and read and write 10000.
        // The next job with other values rebuilds it again.
        if (null != base && (client.connectTimeoutMillis() != base.connectTimeout || client.readTimeoutMillis() != base.readTimeout)) {
            client = client.newBuilder()
                    .connectTimeout(base.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(base.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(base.readTimeout, TimeUnit.MILLISECONDS)
                    .build();
            map.put(name, client);
        }
        return client;
    }

    private static Dispatcher newDispatcher(BaseModel base) {
        Dispatcher dispatcher = new Dispatcher(CommonThreads.getInstance().getExecutor());
        // Raises the per-host limit to threadnum but never lowers it. With a limit of 5, threadnum
        // 8 gives 8, while threadnum 3 keeps 5.
        if (null != base && base.threadnum > 0) {
            dispatcher.setMaxRequestsPerHost(Math.max(base.threadnum, dispatcher.getMaxRequestsPerHost()));
        }
        try {
            // Swaps the dispatcher's final readyAsyncCalls queue, through reflection, for one
            // built by Ob3CtDeque with BaseModel.getMaxPriority() + 1. If this fails, the
            // dispatcher keeps its own queue and only a warning is logged.
            Untitles.setFinal(dispatcher, Dispatcher.class.getDeclaredField("readyAsyncCalls"),
                    Ob3CtDeque.newAsyncCallInstance(BaseModel.getMaxPriority() + 1));
        } catch (Exception e) {
            LogUtil.w(TAG, "priority queue: " + e);
        }
        return dispatcher;
    }

    private static OkHttpClient newClient(String name, Dispatcher dispatcher, Dns dns) {
        LogUtil.i(TAG, "new client: " + name);
        // Each call passes through the application interceptors in the order they are added. The
        // network interceptor runs only for requests that actually go to the network. The cache is
        // chosen per client name.
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .dns(dns)
                .eventListener(OkEventListener.getInstance())
                .protocols(GlobalOptions.getProtocols())
                .cache(GlobalOptions.getCache(name))
                .addInterceptor(new NetworkCheckInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new HostTakePlaceInterceptor())
                .addInterceptor(new TokenAuthInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new EtagInterceptor())
                .addInterceptor(new HC416Interceptor())
                .addInterceptor(new XyVodInterceptor())
                .addInterceptor(new QuicInterceptor())
                .addNetworkInterceptor(new ExtraHttpDnsInterceptor())
                .build();
    }
}
