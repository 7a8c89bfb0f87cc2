/*
 * Immutable threshold that Logger2 compares message priorities against.
 */
package com.netease.mpay.httpdns;

public final class LogConfig {
    public final int level;

    public LogConfig(int level) {
        this.level = level;
    }
}
