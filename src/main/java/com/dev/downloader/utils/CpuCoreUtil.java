/*
 * Turns a ThreadMode into a thread count scaled by the available processors, with a floor for each
 * mode. With 8 cores: Low 2, Balance 4, Good 8, Performance 16, any other mode 32. With 1 core: 1,
 * 2, 2, 4, 8.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.ThreadMode;

public class CpuCoreUtil {
    public static int getThreadNum(ThreadMode mode) {
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        switch (mode) {
            case Low:
                return Math.max(1, cores / 4);
            case Balance:
                return Math.max(2, cores / 2);
            case Good:
                return Math.max(2, cores);
            case Performance:
                return Math.max(4, cores * 2);
            default:
                return Math.max(8, cores * 4);
        }
    }
}
