/*
 * 32-bit xxHash wrapper. getResult pads the digest to 8 lowercase hex digits, so 0xab12 becomes
 * "0000ab12", while getIntResult returns the raw int.
 */
package com.dev.downloader.hash;

import com.joom.xxhash.XxHash32;

public class XxHash32Orbit extends XxHashingImpl {

    private final XxHash32 hash32;

    public XxHash32Orbit(int seed) {
        super(seed);
        hash32 = new XxHash32(seed);
    }

    @Override
    public void update(byte[] bytesBuffer, int offset, int count) {
        hash32.update(bytesBuffer, offset, count);
    }

    @Override
    public String getResult() {
        return String.format("%08x", hash32.digest());
    }

    public int getIntResult() {
        return hash32.digest();
    }

}
