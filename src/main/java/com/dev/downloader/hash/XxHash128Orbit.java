/*
 * 128-bit xxHash wrapper seeded at construction. getResult prints digest element 0 and then
 * element 1, each as 16 zero-padded lowercase hex digits, which gives 32 digits in total.
 */
package com.dev.downloader.hash;

import com.joom.xxhash.XxHash128;

public class XxHash128Orbit extends XxHashingImpl {

    private final XxHash128 hash128;

    public XxHash128Orbit(int seed) {
        super(seed);
        hash128 = new XxHash128(seed);
    }

    @Override
    public void update(byte[] bytesBuffer, int offset, int count) {
        hash128.update(bytesBuffer, offset, count);
    }

    @Override
    public String getResult() {
        long[] digest = hash128.digest();
        return String.format("%016x", digest[0]) + String.format("%016x", digest[1]);
    }

}
