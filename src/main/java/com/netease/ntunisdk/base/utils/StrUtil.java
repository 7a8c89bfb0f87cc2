/*
 * Small string helpers for configuration values, plus a static holder for a key.
 */
package com.netease.ntunisdk.base.utils;

import android.text.TextUtils;
import android.util.Base64;

/**
 * 配置字符串工具
 */
public class StrUtil {
    /**
     * Only written by setKey here.
     */
    private static String sKey;

    /**
     * 配置中的服务端 key (UNISDK_SERVER_KEY)
     */
    public static void setKey(String key) {
        sKey = key;
    }

    /**
     * @return 整个字符串是否为 Base64 编码
     */
    public static boolean isBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String s = str.replaceAll("\\s", "");
        // After whitespace is stripped, the length must be a multiple of four, and only the
        // standard alphabet with at most two trailing = may appear; a 7-character string fails
        // here.
        if (s.length() % 4 != 0 || !s.matches("[A-Za-z0-9+/]+={0,2}")) {
            return false;
        }
        try {
            // Decoding is the last check; an IllegalArgumentException means false.
            Base64.decode(s, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 手填配置值去掉首尾空白
     */
    public static String validate(String val) {
        return val == null ? null : val.trim();
    }
}
