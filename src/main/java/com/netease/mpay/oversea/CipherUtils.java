/*
 * Encrypts byte arrays with AES in CBC mode, putting each output's random 16-byte IV in front, and
 * decrypts that layout back; the Java serialization helpers turn objects into the bytes that get
 * encrypted. Each method reports failure by logging and returning null instead of throwing an
 * exception.
 */
package com.netease.mpay.oversea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC, 密钥为 key 的 SHA-256 前 16 字节, 随机 IV 放在密文前
 */
public class CipherUtils {

    public static byte[] encrypt(byte[] value, String key) {
        if (value == null || key == null) {
            return null;
        }
        try {
            // A fresh random IV per call makes equal plaintexts encrypt differently; decrypt reads
            // it back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value);
            // The layout is IV then ciphertext: a 20-byte value pads to 32 bytes, so the output is
            // 48 bytes.
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (Exception e) {
            OverseaLog.logException(e);
            return null;
        }
    }

    public static byte[] decrypt(byte[] encrypted, String key) {
        // At least 17 bytes are needed, since the first 16 are the IV; shorter input or a failing
        // doFinal gives null.
        if (encrypted == null || encrypted.length <= 16 || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(encrypted, 0, 16));
            return cipher.doFinal(encrypted, 16, encrypted.length - 16);
        } catch (Exception e) {
            OverseaLog.logException(e);
            return null;
        }
    }

    private static SecretKeySpec secret(String key) {
        // The AES-128 key is the first 16 bytes of ByteCodec.hash over the key string's bytes.
        return new SecretKeySpec(Arrays.copyOf(ByteCodec.hash(key.getBytes()), 16), "AES");
    }

    public static byte[] serialize(Serializable value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            OverseaLog.logException(e);
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            OverseaLog.logException(e);
            return null;
        }
    }
}
