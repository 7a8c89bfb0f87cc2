package com.netease.push.utils;

import java.security.MessageDigest;

public class Crypto {
    /** A stable non-negative int for a string id (first 4 bytes of its MD5). */
    public static int getUniqueInteger(String str) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            return ((md5[0] & 0x7f) << 24) | ((md5[1] & 0xff) << 16) | ((md5[2] & 0xff) << 8) | (md5[3] & 0xff);
        } catch (Exception e) {
            return str.hashCode() & 0x7fffffff;
        }
    }
}
