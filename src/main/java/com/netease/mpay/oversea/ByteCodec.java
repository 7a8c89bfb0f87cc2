/*
 * Static helpers for URL-safe, unwrapped Base64, SHA-256 hashing and lowercase hex output.
 */
package com.netease.mpay.oversea;

import android.util.Base64;

import java.security.MessageDigest;

public class ByteCodec {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] decode(String data) {
        try {
            return Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            // Malformed input yields null instead of an exception.
            return null;
        }
    }

    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            OverseaLog.logException(e);
            // On failure an empty array is returned, not null.
            return new byte[0];
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" and the bytes
            // 0x0a, -1 become "0aff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
