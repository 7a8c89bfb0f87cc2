// Stand-in for NetEase's CDN URL-token signer (com.dev.otg, not served; its signing scheme and secret are unknown):
// requests go out unsigned.
package com.dev.otg;

import com.netease.ntunisdk.okhttp3.Request;

public class TokenGenerator {
    public static TokenGenerator newInstance(String token) {
        return new TokenGenerator();
    }

    public Request generate(Request request, int unixTime) {
        return request;
    }

    public Request generate(Request request) {
        return request;
    }
}
