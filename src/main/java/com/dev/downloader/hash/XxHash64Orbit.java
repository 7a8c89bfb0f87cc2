/*
 * 64-bit xxHash wrapper seeded at construction. It prints the digest as 16 zero-padded lowercase
 * hex digits, so leading zero bytes are kept.
 */
package com.dev.downloader.hash;

import com.joom.xxhash.XxHash64;

public class XxHash64Orbit extends XxHashingImpl {


    private final XxHash64 hash64;

    public XxHash64Orbit(int seed) {
        super(seed);
        hash64 = new XxHash64(seed);
    }

    @Override
    public void update(byte[] bytesBuffer, int offset, int count) {
        hash64.update(bytesBuffer, offset, count);
    }

    @Override
    public String getResult() {
        return String.format("%016x", hash64.digest());
    }

}
