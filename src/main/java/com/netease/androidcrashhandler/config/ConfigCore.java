/*
 * Holds library-wide settings in a process singleton; here only the frame cap for thread
 * snapshots, fixed at 64.
 */
package com.netease.androidcrashhandler.config;

public class ConfigCore {
    private static ConfigCore sConfigCore = new ConfigCore();

    // 线程快照最多记录的栈帧数
    private int mThreadSnapshotFrameMax = 64;

    private ConfigCore() {}

    public static ConfigCore getInstance() {
        return sConfigCore;
    }

    public int getThreadSnapshotFrameMax() {
        return mThreadSnapshotFrameMax;
    }
}
