package com.netease.environment.chinese;

import android.util.Base64;

public class Base64Decoder {
    public static byte[] decode(byte[] bArr) {
        return Base64.decode(bArr, Base64.DEFAULT);
    }
}
