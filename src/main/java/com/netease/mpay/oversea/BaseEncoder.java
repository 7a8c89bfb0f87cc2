/*
 * Thin wrapper over Android Base64 encoding with caller-chosen flags.
 */
package com.netease.mpay.oversea;

import android.util.Base64;

public class BaseEncoder {
    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}
