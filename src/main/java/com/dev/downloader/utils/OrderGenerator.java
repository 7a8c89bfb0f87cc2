/*
 * Hands out increasing ints from one process-wide counter starting at 1; the atomic increment
 * gives concurrent callers distinct values.
 */
package com.dev.downloader.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class OrderGenerator {
    private static final AtomicInteger order = new AtomicInteger(0);

    public static int incrementAndGet() {
        return order.incrementAndGet();
    }
}
