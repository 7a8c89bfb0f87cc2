// Stand-in for NetEase's relocated cronet-okhttp transport (not served): with no Cronet stack, requests go on
// through OkHttp unchanged.
package com.dev.net.cronet.okhttptransport;

import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Response;

import org.chromium.net.CronetEngine;

import java.io.IOException;

public class CronetInterceptor implements Interceptor {
    public static Builder newBuilder(CronetEngine engine) {
        return new Builder();
    }

    public static class Builder {
        public CronetInterceptor build() {
            return new CronetInterceptor();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
