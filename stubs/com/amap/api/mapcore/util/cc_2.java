package com.amap.api.mapcore.util;

/** Stand-in for AMap's (obfuscated) SDK description handed to the loader. */
public class cc_2 {
    public static Object e() {
        return "3dmap";
    }
}
