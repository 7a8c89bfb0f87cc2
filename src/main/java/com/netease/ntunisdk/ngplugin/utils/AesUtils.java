/*
 * Decrypts a hex-encoded AES/ECB ciphertext with a UTF-8 key and returns the UTF-8 plaintext. Any
 * failure is logged and returns an empty string.
 */
package com.netease.ntunisdk.ngplugin.utils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * AES/ECB/PKCS5Padding 解密十六进制密文, 失败返回空串
     */
    public static String decrypt(String hex, String key) {
        try {
            // Each pair of hex digits becomes one byte, so "0aff" gives {0x0a, (byte) 0xff}. An
            // odd trailing digit is dropped, and a non-hex pair or a wrong key length ends in the
            // empty-string return.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            PluginLogger.detail("AesUtils decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
