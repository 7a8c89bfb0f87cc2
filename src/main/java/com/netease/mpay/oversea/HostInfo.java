/*
 * Immutable holder of one host URL, returned by HostService.fetch.
 */
package com.netease.mpay.oversea;

public class HostInfo {
    public final String url;

    public HostInfo(String url) {
        this.url = url;
    }
}
