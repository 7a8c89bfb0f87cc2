/*
 * Keeps a running CRC32 of every byte written through the sink and forwards the bytes unchanged,
 * so hash and hexHash report the checksum of all bytes seen so far.
 */
package com.netease.ntunisdk.okio;

import java.io.IOException;
import java.util.zip.CRC32;

public class CrcHashingSink extends ForwardingSink {
    private final CRC32 impl;

    public CrcHashingSink(Sink sink) {
        super(sink);
        this.impl = new CRC32();
    }

    public void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0, byteCount);
        Segment s = source.head;
        long bytesWritten = 0;
        while (bytesWritten < byteCount) {
            // Hashes one segment at a time from the head, up to byteCount bytes. This runs before
            // the forwarded write, which under the Sink contract moves those bytes out of source.
            int toWrite = (int) Math.min(byteCount - bytesWritten, s.limit - s.pos);
            if (this.impl != null) {
                this.impl.update(s.data, s.pos, toWrite);
            }
            bytesWritten += (long) toWrite;
            s = s.next;
        }
        super.write(source, byteCount);
    }

    public long hash() {
        if (this.impl == null) {
            return 0;
        }
        return this.impl.getValue();
    }

    public String hexHash() {
        return Long.toHexString(hash());
    }
}
