/*
 * Signs OkHttp requests with a TokenGenerator. One generator per token string is kept in a
 * per-instance map, so repeated calls with the same token reuse it.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.otg.TokenGenerator;
import com.netease.ntunisdk.okhttp3.Request;

import java.util.HashMap;

public class TokenGenerate extends Plugin {

    private HashMap<String, Object> map;

    @Override
    protected void check() {
        try {
            Class.forName("com.dev.otg.TokenGenerator");
            state = PluginState.Ready;
        } catch (Throwable t) {
            LogUtil.i("Messenger", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    /**
     * References TokenGenerator directly without calling ready(), so callers are expected to check
     * ready() first.
     */
    public Request generate(Request request, String token) {
        Request req;
        if (map == null) {
            map = new HashMap<>();
        }
        Object obj = map.get(token);
        if (obj == null) {
            obj = TokenGenerator.newInstance(token);
            map.put(token, obj);
        }
        TokenGenerator generator = (TokenGenerator) obj;
        // Prefers the overload that takes the UniBase Unix time; any Throwable from it falls back
        // to the single-argument overload.
        try {
            req = generator.generate(request, UniBaseUtil.getUniBaseTimeInUnix());
        } catch (Throwable t) {
            req = generator.generate(request);
        }
        return req;
    }

}
