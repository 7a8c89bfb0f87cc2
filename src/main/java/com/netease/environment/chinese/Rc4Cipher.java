package com.netease.environment.chinese;

public class Rc4Cipher {
    private byte[] key = new byte[255];

    static class KeyLengthException extends RuntimeException {
        public KeyLengthException(String str) {
            super(str);
        }
    }

    private Rc4Cipher(String str) {
        setKey(str);
    }

    public static byte[] crypt(byte[] bArr, String str) {
        return new Rc4Cipher(str).process(bArr);
    }

    private int[] initState(byte[] bArr) {
        int[] iArr = new int[256];
        int i;
        int i2 = 0;
        for (i = 0; i < 256; i++) {
            iArr[i] = i;
        }
        for (int i3 = 0; i3 < 256; i3++) {
            i2 = (((i2 + iArr[i3]) + bArr[i3 % bArr.length]) & 255) % 256;
            swap(i3, i2, iArr);
        }
        return iArr;
    }

    public byte[] process(byte[] bArr) {
        int i;
        int i2;
        int[] initState = initState(this.key);
        byte[] bArr2 = new byte[bArr.length];
        int i3 = 0;
        int i4 = 0;
        for (i2 = 0; i2 < bArr.length; i2++) {
            i3++;
            i = i3 % 256;
            i4 = (i4 + initState[i]) % 256;
            swap(i, i4, initState);
            bArr2[i2] = (byte) ((initState[(initState[i] + initState[i4]) % 256]) ^ bArr[i2]);
            i3 = i;
        }
        return bArr2;
    }

    private void swap(int i, int i2, int[] iArr) {
        int i3 = iArr[i];
        iArr[i] = iArr[i2];
        iArr[i2] = i3;
    }

    public void setKey(String str) {
        if (str.length() < 5 || str.length() >= 256) {
            throw new KeyLengthException("Key length has to be between 5 and 255");
        }
        this.key = str.getBytes();
    }
}
