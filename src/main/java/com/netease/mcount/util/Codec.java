/*
 * Thin wrappers over Android Base64: encode returns the encoded bytes as a UTF-8 string, and
 * decode takes the same flags.
 */
package com.netease.mcount.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Codec {

    public static String encode(byte[] data, int flags) {
        return new String(Base64.encode(data, flags), StandardCharsets.UTF_8);
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }
}
