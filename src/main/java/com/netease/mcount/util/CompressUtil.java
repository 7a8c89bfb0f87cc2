/*
 * Gzips a string's bytes, taken in the platform default charset, into a byte array.
 */
package com.netease.mcount.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compress utility.
 */
public class CompressUtil {

    public static byte[] compress(String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(content.getBytes());
        }
        catch (Throwable e) {
            // On a write failure, the stream is closed with any close error swallowed, and the
            // original error is rethrown.
            try{
                gzip.close();
            }catch(Throwable t){
                //ignore exception
            }
            throw e;
        }
        // Closing writes the gzip trailer; reading the buffer before this would return incomplete
        // data.
        gzip.close();
        return (out.toByteArray());
    }
}
