/*
 * Where data came from (network, cache or disk), each with a lowercase label.
 */
package com.dev.downloader.constant;

public enum Via {
    Network("network"),
    Cache("cache"),
    Disk("disk");

    public final String value;

    Via(String value) {
        this.value = value;
    }
}
