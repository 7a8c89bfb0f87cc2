/*
 * Reads a stream fully into a UTF-8 string, and writes a string to a file as UTF-8.
 */
package com.netease.mcount.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Copies in 4 KB chunks until read returns -1. The caller's stream is closed afterwards, even
     * when reading fails.
     */
    public static String readStream(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    /**
     * Creates or overwrites the file at path; the stream closes on both success and failure.
     */
    public static void writeFile(String path, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
