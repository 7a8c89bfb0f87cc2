/*
 * File helpers that delete a directory tree recursively or delete one file if it exists.
 */
package com.netease.onmyoji;

import java.io.File;

public class Launcher {
    public static void removeDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null for a missing path or a plain file, so in that case only the path
        // itself is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    removeDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    public static void removeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
