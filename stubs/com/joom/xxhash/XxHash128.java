// Stand-in for Joom's xxhash-android (com.joom.xxhash, JNI over libxxhash, not served by any registry):
// XXH3-128, handed on to zero-allocation-hashing, which hashes whole inputs only, so the bytes are kept until digest().
package com.joom.xxhash;

import java.io.ByteArrayOutputStream;

import net.openhft.hashing.LongTupleHashFunction;

public class XxHash128 {
    private final LongTupleHashFunction hash;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public XxHash128(int seed) {
        hash = LongTupleHashFunction.xx128(seed);
    }

    public void update(byte[] buffer, int offset, int count) {
        bytes.write(buffer, offset, count);
    }

    /** {high 64 bits, low 64 bits}, as XXH128_canonical prints them */
    public long[] digest() {
        long[] r = hash.hashBytes(bytes.toByteArray());
        return new long[]{r[1], r[0]};
    }
}
