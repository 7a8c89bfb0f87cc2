/*
 * Pairs a region's ISO code with its name.
 */
package com.netease.mpay.oversea;

public class RegionEntry {
    public final String isoCode;
    public final String name;

    public RegionEntry(String isoCode, String name) {
        this.isoCode = isoCode;
        this.name = name;
    }
}
