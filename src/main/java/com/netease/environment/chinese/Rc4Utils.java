/*
 * Decodes payloads in stages: Base64, then RC4 through Rc4Cipher, then optionally LZMA, then UTF-8
 * text. rc4Encrypt covers only the cipher step in the other direction, through the JCE provider.
 * Decryption and decompression failures are logged and come back as null or an empty result. A key
 * of bad length still throws KeyLengthException from Rc4Cipher.
 */
package com.netease.environment.chinese;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.netease.environment.compression.codec.lzma.LzmaDecoder;

public class Rc4Utils {
    /**
     * Any exception while decoding is printed, and an empty array is returned, never null.
     */
    public static byte[] lzmaDecompress(byte[] data) {
        byte[] emptyResult = new byte[0];
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            LzmaDecoder lzmaDecoder = new LzmaDecoder();
            byte[] properties = new byte[5];
            byteArrayInputStream.read(properties, 0, 5);
            lzmaDecoder.setProperties(properties);
            // 8-byte little-endian uncompressed size follows the properties
            long uncompressedSize = 0;
            // Byte i is shifted left by 8*i, so the bytes 10 27 00 00 00 00 00 00 give 0x2710 =
            // 10000.
            for (int i = 0; i < 8; i++) {
                uncompressedSize |= ((long) byteArrayInputStream.read()) << (i * 8);
            }
            lzmaDecoder.decode(byteArrayInputStream, byteArrayOutputStream, uncompressedSize);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyResult;
        } finally {
            try {
                byteArrayInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs the full chain and logs the time of each step. Because lzmaDecompress returns an empty
     * array on failure, a corrupt payload usually yields an empty string rather than null. Null
     * comes only from an exception inside the try. The RC4 step runs outside the try, so a
     * key-length error propagates to the caller.
     */
    public static String decryptBase64String(byte[] data, String key) {
        long startMs = System.currentTimeMillis();
        byte[] decoded = Base64Decoder.decode(data);
        DebugLog.d("RC4Utils", "base64 decode耗时:" + (System.currentTimeMillis() - startMs) + "ms");
        startMs = System.currentTimeMillis();
        byte[] decrypted = rc4Decrypt(decoded, key);
        DebugLog.d("RC4Utils", "rc4 decrypt耗时:" + (System.currentTimeMillis() - startMs) + "ms");
        try {
            startMs = System.currentTimeMillis();
            byte[] decompressed = lzmaDecompress(decrypted);
            DebugLog.d("RC4Utils", "lzma decode耗时:" + (System.currentTimeMillis() - startMs) + "ms");
            return new String(decompressed, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null data and for each checked crypto or encoding exception, each of which
     * is logged. The key is encoded as UTF-8 here, while rc4Decrypt goes through Rc4Cipher, which
     * uses the platform default charset.
     */
    public static byte[] rc4Encrypt(byte[] data, String key) {
        if (data != null) {
            try {
                Cipher cipher = Cipher.getInstance("RC4");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "RC4"));
                return cipher.doFinal(data);
            } catch (NoSuchAlgorithmException e) {
                DebugLog.e("RC4Utils", e.toString());
                return null;
            } catch (NoSuchPaddingException e2) {
                DebugLog.e("RC4Utils", e2.toString());
                return null;
            } catch (UnsupportedEncodingException e3) {
                DebugLog.e("RC4Utils", e3.toString());
                return null;
            } catch (InvalidKeyException e4) {
                DebugLog.e("RC4Utils", e4.toString());
                return null;
            } catch (IllegalBlockSizeException e5) {
                DebugLog.e("RC4Utils", e5.toString());
                return null;
            } catch (BadPaddingException e6) {
                DebugLog.e("RC4Utils", e6.toString());
                return null;
            }
        }
        return null;
    }

    public static byte[] rc4Decrypt(byte[] data, String key) {
        // Null data passes through as null; otherwise the same XOR keystream as encryption is
        // applied.
        return data != null ? Rc4Cipher.crypt(data, key) : null;
    }

    /**
     * Like decryptBase64String but with no LZMA step: the decrypted bytes are read directly as
     * UTF-8. Null or empty input returns null before any decoding.
     */
    public static String decryptPayload(byte[] data, String key) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] decrypted = rc4Decrypt(Base64Decoder.decode(data), key);
        try {
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
