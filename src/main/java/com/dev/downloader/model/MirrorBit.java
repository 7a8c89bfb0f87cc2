/*
 * Stores up to 16 flags in one short, indexed 0 to 15.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

public class MirrorBit {

    private short bits;

    public MirrorBit() {
        bits = 0;
    }

    public void set(short index) {
        if (index < 0 || index > 15) {
            LogUtil.e("MirrorBit", "only [0, 15] allowed");
        }

        // For example, set(3) ORs in 0b1000. No method clears a flag.
        bits |= (1 << index);
    }

    public boolean get(short index) {
        if (index < 0 || index > 15) {
            LogUtil.e("MirrorBit", "only [0, 15] allowed");
        }

        return ((1 << index) & bits) > 0;
    }

}
