/*
 * Provides an HTTP/3-capable OkHttp interceptor backed by a Cronet-driven Knet engine, shared
 * through one lazily created instance. check() treats the ability to load KnetToOkHttpInterceptor
 * as readiness. init(Context) must run before intercept() will use the engine; until then, or when
 * the config's http3 switch is off, requests pass down the ordinary chain. shutdown() stops the
 * engine but leaves the interceptor field set, so a later init() will not rebuild it.
 */
package com.dev.downloader.plugin;

import android.content.Context;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.utils.LogUtil;
import com.dev.uniokcronet.KnetToOkHttpInterceptor;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Response;
import com.vk.knet.core.Knet;
import com.vk.knet.cornet.CronetKnetEngine;
import com.vk.knet.cornet.config.CronetQuic;
import com.vk.knet.cornet.experiment.CronetClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

public class KnetH3 extends Plugin {

    private Knet knet;
    private Interceptor interceptor;

    private KnetH3() {
    }

    private static KnetH3 instance = null;

    public static KnetH3 getInstance() {
        if (instance == null) {
            instance = new KnetH3();
        }
        return instance;
    }

    @Override
    protected void check() {
        try {
            Class.forName("com.dev.uniokcronet.KnetToOkHttpInterceptor");
            state = PluginState.Ready;
        } catch (Throwable t) {
            LogUtil.i("KnetH3", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    public void init(Context ctx) {
        // Once the interceptor exists this returns at once, so repeated init calls build the
        // engine only once.
        if (interceptor != null) {
            return;
        }
        if (ready()) {
            CronetKnetEngine.Builder builder = new CronetKnetEngine.Builder(ctx);
            builder.client(new Function1<CronetClient.Builder, CronetClient.Builder>() {
                @Override
                public CronetClient.Builder invoke(CronetClient.Builder builder) {
                    // The Cronet client gets HTTP/2, QUIC with default CronetQuic settings, and
                    // 30-second connect and read timeouts.
                    builder.enableHttp2(true);
                    builder.enableQuic(new CronetQuic());
                    builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                    builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                    return builder;
                }
            });
            CronetKnetEngine engine = builder.build$cronet_release();
            knet = new Knet.Builder(engine).build();
            interceptor = new KnetToOkHttpInterceptor(knet, null);
        }
    }

    public Response intercept(Interceptor.Chain chain, ConfigModel3 config) throws IOException {
        if (shouldIntercept(config)) {
            // Only reached after shouldIntercept has confirmed the interceptor is non-null, so no
            // separate null check is needed here.
            return interceptor.intercept(chain);
        }
        return chain.proceed(chain.request());
    }

    public void shutdown() {
        if (knet != null) {
            knet.shutdown();
        }
    }

    public boolean shouldIntercept(ConfigModel3 config) {
        // ready() comes first so the lazy class probe runs even when config is null.
        return ready() && config != null && config.http3 != null && config.http3.enable && interceptor != null;
    }

}
