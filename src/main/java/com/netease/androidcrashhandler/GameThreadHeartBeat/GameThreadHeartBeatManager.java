/*
 * Keeps one shared instance that decides whether the native game-thread heartbeat monitor may run,
 * then starts, stops, pauses and feeds it. enablePlugin checks the device, creates a fresh capture
 * directory and configures the native handler, after which startPlugin can start it. A start
 * requested before enabling is remembered in mCallStart and replayed by enablePlugin.
 * sendBackTrace uploads each captured directory and either stops the monitor after the configured
 * count or points it at a new directory.
 */
package com.netease.androidcrashhandler.GameThreadHeartBeat;

import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

public class GameThreadHeartBeatManager {

    private String mActionDir = "";
    /**
     * Upload limit taken from enablePlugin; sendBackTrace disables the monitor once mSendCount
     * reaches it.
     */
    private int mDetectionCount = 0;
    private int mSendCount = 0;
    private boolean mIsEnable = false;
    private boolean mStart = false;
    private long mCoolTime = 0;
    /**
     * Set by any start request that passes the cooldown, so enablePlugin can start the monitor
     * later; cleared by disablePlugin.
     */
    private boolean mCallStart = false;
    private static GameThreadHeartBeatManager INSTANCE = new GameThreadHeartBeatManager();

    private GameThreadHeartBeatManager() {
    }

    public static GameThreadHeartBeatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void enablePlugin(int time, boolean isOnlyViewCrash, int count) {
        LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] start");
        // Each early return leaves mIsEnable false, so startPlugin only records the request and
        // never starts the native side.
        if (CEmulatorDetector.detectLocal(NTCrashHunterKit.sharedKit().getContext())) {
            return;
        }
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (InitProxy.getInstance().isIsHardened()) {
            return;
        }
        String soType = AndroidCrashHandler.getSoLoadingType();
        if (!"arm64-v8a".equals(soType)) {
            return;
        }
        mDetectionCount = count;
        String actionDir = updateActionDir();
        mIsEnable = true;
        LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] actionDir=" + mActionDir);
        AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(true, isOnlyViewCrash,
                time, actionDir, CUtil.getOriginalSoPath());
        // Replays a start that was requested before the plugin was enabled.
        if (mCallStart) {
            startPlugin();
        }
    }

    public synchronized void startPlugin() {
        // ignore restarts within 6 seconds after the plugin was disabled
        if (mCoolTime > 0) {
            // Example: disabled at t, a call at t+5000 returns without setting mCallStart, while a
            // call at t+6000 proceeds.
            if (System.currentTimeMillis() - mCoolTime < 6000) {
                return;
            }
        }
        mCallStart = true;
        // mStart keeps repeated calls from starting the native monitor twice.
        if (!mStart && mIsEnable) {
            mStart = true;
            LogUtils.i("trace", "GameThreadHeartBeatManager [startPlugin] start");
            AndroidCrashHandler.getInstance().startGameThreadHeartBeat();
        }
    }

    public String updateActionDir() {
        int pid = android.os.Process.myPid();
        // With pid 1234 this gives GAME_THREAD_HEART_BEAT_1234_ followed by the current
        // milliseconds, so each call yields a new directory name.
        String dirName = "GAME_THREAD_HEART_BEAT_" + String.valueOf(pid) + "_" + String.valueOf(System.currentTimeMillis());
        File actionDir = new File(InitProxy.sUploadFilePath, dirName);
        if (!actionDir.exists()) {
            actionDir.mkdirs();
        }
        mActionDir = actionDir.getAbsolutePath();
        return mActionDir;
    }

    public synchronized void disablePlugin() {
        // Only a started monitor is stopped; stopping also sets the cooldown checked by
        // startPlugin.
        if (!mStart) {
            return;
        }
        mStart = false;
        mCallStart = false;
        mCoolTime = System.currentTimeMillis();
        AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(false, false,
                0, mActionDir, CUtil.getOriginalSoPath());
    }

    public synchronized void suspendOrResumeGameThreadHeartBeat(boolean isSuspend) {
        LogUtils.i("trace", "CrashHunterProxy [suspendOrResumeGameThreadHeartBeat] suspend=" + isSuspend);
        if (!mIsEnable) {
            return;
        }
        AndroidCrashHandler.getInstance().suspendOrResumeGameFrozeDetect(isSuspend);
    }

    public void sendBackTrace(String dir) {
        LogUtils.i("trace", "CrashHunterProxy [sendBackTrace] start");
        File fd = new File(dir);
        if (!fd.exists()) {
            LogUtils.w("trace", "CrashHunterProxy [sendBackTrace] dir not exist");
            return;
        }
        // The current di file and the param file are copied into the capture directory before
        // zipping so they are uploaded with it.
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName, fd.getAbsolutePath() + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(fd.getAbsolutePath());
        ZipProxy.getInstance().zipAndUploadTypeFile("SNAPSHOT",
                fd.getAbsolutePath(), InitProxy.sUploadFilePath);
        mSendCount++;
        // Example: with count 2, the first upload switches to a new directory and the second
        // disables the monitor.
        if (mSendCount >= mDetectionCount) {
            disablePlugin();
            return;
        }
        String newDir = updateActionDir();
        AndroidCrashHandler.getInstance().updateGameThreadActionDir(newDir);
    }
}
