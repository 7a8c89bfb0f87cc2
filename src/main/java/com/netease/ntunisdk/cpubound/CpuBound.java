package com.netease.ntunisdk.cpubound;

/**
 * 下载线程绑核. 绑核要靠 native 的 sched_setaffinity, 本包内没有, 所以总是回答没有绑上.
 */
public class CpuBound {
    public static boolean bindToLowerCpu() {
        return false;
    }

    public static boolean bindToHigherCpu() {
        return false;
    }
}
