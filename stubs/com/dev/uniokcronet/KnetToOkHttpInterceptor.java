// Stand-in for NetEase's KNet-to-OkHttp bridge (not served): with no KNet stack, requests go on through OkHttp
// unchanged.
package com.dev.uniokcronet;

import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Response;
import com.vk.knet.core.Knet;

import java.io.IOException;

public class KnetToOkHttpInterceptor implements Interceptor {
    public KnetToOkHttpInterceptor(Knet knet, Object options) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
