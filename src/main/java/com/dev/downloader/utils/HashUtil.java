package com.dev.downloader.utils;

import com.dev.downloader.hash.XxHash32Orbit;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * 计算字符串md5
     *
     * @param str 字符串
     * @return str md5
     */
    public static String calculateMd5(String str) {
        String key = "";
        try {
            // Obtain a MD5 message digest object
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // update message to digest
            digest.update(str.getBytes());
            // get the result
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // toString(16) drops leading zeros, so the key can be shorter than 32 characters. On
            // failure the empty key is returned.
            key = String.valueOf(bigInt.toString(16));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return key;
    }

    public static int calculateXxhash32(String str) {
        XxHash32Orbit sip = new XxHash32Orbit(0);
        // getBytes uses the platform default charset, so non-ASCII input can hash differently
        // across devices. The seed is 0.
        byte[] bytes = str.getBytes();
        sip.update(bytes, 0, bytes.length);

        return sip.getIntResult();
    }
}
