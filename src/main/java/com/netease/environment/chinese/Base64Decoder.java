/*
 * Decodes Base64 bytes with the platform's default flags.
 */
package com.netease.environment.chinese;

import android.util.Base64;

public class Base64Decoder {
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
