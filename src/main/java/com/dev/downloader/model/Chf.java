/*
 * Lists checksum algorithm names and maps a text name to a constant.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.Untitles;

public enum Chf {
    MD5("md5"), SHA1("sha1"), SHA256("sha256"), SHA512("sha512"), CRC("crc"), CRC32("crc32"), XXHASH("xxhash"),
    XXHASH32("xxhash32"), XXHASH64("xxhash64"), XXHASH128("xxhash128");

    public final String name;

    Chf(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Chf{" + "name='" + name + '\'' + '}';
    }

    /**
     * Matches case-insensitively against the name field through Untitles.equalsIgnoreCase; a name
     * that matches nothing returns MD5.
     */
    public static Chf get(String name) {
        Chf type = MD5;
        for (Chf chf : Chf.values()) {
            if (Untitles.equalsIgnoreCase(chf.name, name)) {
                type = chf;
                break;
            }
        }
        return type;
    }
}
