// Stand-in for Joom's xxhash-android (com.joom.xxhash, JNI over libxxhash, not served by any registry):
// streaming XXH64, handed on to lz4-java's pure-Java XXH64.
package com.joom.xxhash;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

public class XxHash64 {
    private final StreamingXXHash64 hash;

    public XxHash64(long seed) {
        hash = XXHashFactory.fastestJavaInstance().newStreamingHash64(seed);
    }

    public void update(byte[] buffer, int offset, int count) {
        hash.update(buffer, offset, count);
    }

    public long digest() {
        return hash.getValue();
    }
}
