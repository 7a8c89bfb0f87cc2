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
    public static byte[] lzmaDecompress(byte[] bArr) {
        byte[] bArr2 = new byte[0];
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            LzmaDecoder lzmaDecoder = new LzmaDecoder();
            byte[] bArr3 = new byte[5];
            byteArrayInputStream.read(bArr3, 0, 5);
            lzmaDecoder.setProperties(bArr3);
            // 8-byte little-endian uncompressed size follows the properties
            long j = 0;
            for (int i = 0; i < 8; i++) {
                j |= ((long) byteArrayInputStream.read()) << (i * 8);
            }
            lzmaDecoder.decode(byteArrayInputStream, byteArrayOutputStream, j);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return bArr2;
        } finally {
            try {
                byteArrayInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    public static String decryptBase64String(byte[] bArr, String str) {
        long currentTimeMillis = System.currentTimeMillis();
        byte[] decode = Base64Decoder.decode(bArr);
        DebugLog.d("RC4Utils", "base64 decode耗时:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        currentTimeMillis = System.currentTimeMillis();
        byte[] rc4Decrypt = rc4Decrypt(decode, str);
        DebugLog.d("RC4Utils", "rc4 decrypt耗时:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
        try {
            currentTimeMillis = System.currentTimeMillis();
            byte[] lzmaDecompress = lzmaDecompress(rc4Decrypt);
            DebugLog.d("RC4Utils", "lzma decode耗时:" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
            return new String(lzmaDecompress, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] rc4Encrypt(byte[] bArr, String str) {
        if (bArr != null) {
            try {
                Cipher instance = Cipher.getInstance("RC4");
                instance.init(1, new SecretKeySpec(str.getBytes("UTF-8"), "RC4"));
                return instance.doFinal(bArr);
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

    public static byte[] rc4Decrypt(byte[] bArr, String str) {
        return bArr != null ? Rc4Cipher.crypt(bArr, str) : null;
    }

    public static String decryptPayload(byte[] bArr, String str) {
        if (bArr == null || bArr.length == 0) {
            return null;
        }
        byte[] rc4Decrypt = rc4Decrypt(Base64Decoder.decode(bArr), str);
        try {
            return new String(rc4Decrypt, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
