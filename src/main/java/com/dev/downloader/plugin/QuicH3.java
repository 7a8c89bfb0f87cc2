/*
 * Offers an OkHttp interceptor that sends requests through a Cronet engine with HTTP/2 and QUIC
 * enabled, shared through one lazily created instance. Readiness means CronetInterceptor can be
 * loaded. init(Context) builds the interceptor once, and intercept() uses it only when HTTP/3 is
 * switched on globally or in the given config; otherwise the request goes down the normal chain.
 */
package com.dev.downloader.plugin;

import android.content.Context;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.utils.LogUtil;
import com.dev.net.cronet.okhttptransport.CronetInterceptor;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

import org.chromium.net.CronetEngine;

public class QuicH3 extends Plugin {

    private Interceptor interceptor;

    private QuicH3() {
    }

    private static QuicH3 instance = null;

    public static QuicH3 getInstance() {
        if (instance == null) {
            instance = new QuicH3();
        }
        return instance;
    }

    @Override
    protected void check() {
        try {
            Class.forName("com.dev.net.cronet.okhttptransport.CronetInterceptor");
            state = PluginState.Ready;
        } catch (Throwable t) {
            LogUtil.i("QuicH3", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    public void init(Context ctx) {
        // Makes init idempotent, so the engine is built only once.
        if (interceptor != null) {
            return;
        }
        if (ready()) {
            interceptor = (Interceptor) CronetInterceptor
                    .newBuilder(new CronetEngine.Builder(ctx).enableHttp2(true).enableQuic(true).build())
                    .build();
        }
    }

    public Response intercept(Interceptor.Chain chain, ConfigModel3 config) throws IOException {
        if (shouldIntercept(config)) {
            return interceptor.intercept(chain);
        }
        return chain.proceed(chain.request());
    }

    public boolean shouldIntercept(ConfigModel3 config) {
        // && binds tighter than ||, so the global switch alone is enough, and the config is read
        // only when isH3Enable() is false. For example, global off with a null config gives false.
        return ready()
                && (GlobalOptions.isH3Enable() || config != null && config.http3 != null && config.http3.enable)
                && interceptor != null;
    }

}
