// Stand-in for OneThing's XYVod PCDN SDK (com.onething.xyvod, native, not served): as on a device without the
// VOD library, INIT fails, so XyVodPlugin stays off and no URL is rewritten.
package com.onething.xyvod;

public class XYVodSDK {
    public static int INIT(String appId, String appKey, boolean debug, int flags) {
        return -1;
    }

    public static void SET_LOG_ENABLE(int enable) {
    }

    public static void SET_TOKEN_ID(String tokenId) {
    }

    public static void NETWORK_CHANGED() {
    }

    public static boolean IF_XYVOD_URL(String url) {
        return false;
    }

    public static String URL_REWRITE(String url, int mode) {
        return url;
    }

    public static String GET_INFO(String url) {
        return "";
    }

    public static String GET_VERSION() {
        return "";
    }

    public static void SET_LONG_VALUE(String url, int key, long value) {
    }
}
