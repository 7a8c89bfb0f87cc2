/*
 * Hashes the written bytes with an xxHash variant from the manager while forwarding them
 * unchanged. The factories pick a 32, 64 or 128 bit width with seed 0. Each write updates the hash
 * before forwarding, and hexHash returns the manager's result text.
 */
package com.netease.ntunisdk.okio;

import com.dev.downloader.hash.XxHashingInterface;
import com.dev.downloader.hash.XxHashingManager;

import java.io.IOException;

public class XxHashingSink extends ForwardingSink {
    private final XxHashingInterface impl;

    public static XxHashingSink xx32(Sink sink) {
        return new XxHashingSink(sink, 32);
    }

    public static XxHashingSink xx64(Sink sink) {
        return new XxHashingSink(sink, 64);
    }

    public static XxHashingSink xx128(Sink sink) {
        return new XxHashingSink(sink, 128);
    }

    XxHashingSink(Sink sink, int xxType) {
        this(sink, xxType, 0);
    }

    XxHashingSink(Sink sink, int xxType, int seed) {
        super(sink);
        this.impl = XxHashingManager.createInstance(xxType, seed);
    }

    public void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0, byteCount);
        Segment s = source.head;
        long bytesWritten = 0;
        while (bytesWritten < byteCount) {
            // Each pass hashes the readable part of one segment, capped by the bytes still owed,
            // then moves to the next segment.
            int toWrite = (int) Math.min(byteCount - bytesWritten, s.limit - s.pos);
            if (this.impl != null) {
                this.impl.update(s.data, s.pos, toWrite);
            }
            bytesWritten += (long) toWrite;
            s = s.next;
        }
        super.write(source, byteCount);
    }

    public String hexHash() {
        // Gives an empty string when the manager returned no instance.
        return this.impl == null ? "" : this.impl.getResult();
    }
}
