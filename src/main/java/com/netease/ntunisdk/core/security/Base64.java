package com.netease.ntunisdk.core.security;

// the calls of android.util.Base64, under the name the core code imports
public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
