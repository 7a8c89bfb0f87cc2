/*
 * encrypt2 and decrypt2 share one cipher builder and reverse each other for the same key; decrypt2
 * reads the IV back from the first 16 bytes. Null input or any exception makes either return null.
 */
package com.netease.ntunisdk.core.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC with the md5 of the key; the random IV leads the output. decrypt2 answers null for wrong data or key
public class Crypto {
    private static final String AES = "AES/CBC/PKCS5Padding";

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        // String.valueOf turns a null key into the text null, so a null key still builds a cipher.
        cipher.init(mode, new SecretKeySpec(SecurityUtils.md5(String.valueOf(key).getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static byte[] encrypt2(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = SecurityUtils.random(16);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            // The output is the IV followed by the ciphertext; with PKCS5 padding, 20 input bytes
            // become 32, giving 48 bytes in all.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt2(byte[] data, String key) {
        // 16 bytes or fewer cannot hold the IV plus a block, so they are rejected before any
        // decryption.
        if (data == null || data.length <= 16) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
