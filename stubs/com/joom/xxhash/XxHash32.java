// Stand-in for Joom's xxhash-android (com.joom.xxhash, JNI over libxxhash, not served by any registry):
// streaming XXH32, handed on to lz4-java's pure-Java XXH32.
package com.joom.xxhash;

import net.jpountz.xxhash.StreamingXXHash32;
import net.jpountz.xxhash.XXHashFactory;

public class XxHash32 {
    private final StreamingXXHash32 hash;

    public XxHash32(int seed) {
        hash = XXHashFactory.fastestJavaInstance().newStreamingHash32(seed);
    }

    public void update(byte[] buffer, int offset, int count) {
        hash.update(buffer, offset, count);
    }

    public int digest() {
        return hash.getValue();
    }
}
