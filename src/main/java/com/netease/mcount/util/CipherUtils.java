/*
 * Encrypts and decrypts bytes with AES in ECB mode with PKCS5 padding, using the 16-byte MD5
 * digest of a string as an AES-128 key. The string overload applies a fixed client-info key to
 * UTF-8 text and returns Base64 without line breaks.
 */
package com.netease.mcount.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，密钥为给定字符串的 MD5。
 */
public class CipherUtils {

    private static final String CLIENT_INFO_KEY = "netease_mcount";

    /** client_info 字段：AES 后 Base64 */
    public static String encrypt(String content) {
        return Codec.encode(encrypt(content.getBytes(StandardCharsets.UTF_8), CLIENT_INFO_KEY), Base64.NO_WRAP);
    }

    public static byte[] encrypt(byte[] data, String key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, String key) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, including a wrong key or bad padding on decrypt, surfaces as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
