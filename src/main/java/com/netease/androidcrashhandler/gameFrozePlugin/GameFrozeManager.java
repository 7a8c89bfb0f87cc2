/*
 * Sets up a per-process folder for game-freeze captures and passes it, with an emulator check and
 * a native library path, to the crash handler's signal setup. Later captures copy the current DI
 * file and parameter files into that folder before asking the crash handler to capture. The single
 * shared instance holds the folder, so enablePlugin must run before captureSignal.
 */
package com.netease.androidcrashhandler.gameFrozePlugin;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;

public class GameFrozeManager {

    private String mDir = "";
    private String mLastTimeActionDir;

    private static final GameFrozeManager MANAGER = new GameFrozeManager();

    private GameFrozeManager() {
        mLastTimeActionDir = "";
    }

    public static GameFrozeManager getInstance() {
        return MANAGER;
    }


    public void enablePlugin() {
        // Process id plus current milliseconds gives each enablement its own folder name.
        String dir = "GAME_FROZE_" + android.os.Process.myPid() + "_" + System.currentTimeMillis();
        File file = new File(InitProxy.sUploadFilePath, dir);
        if (!file.exists())
            file.mkdirs();
        mDir = file.getAbsolutePath();
        boolean isEmulator = CEmulatorDetector.detectLocal(NTCrashHunterKit.sharedKit().getContext());
        AndroidCrashHandler.getInstance()
                .initCaptureSignal(isEmulator, mDir, CUtil.getOriginalSoPath());
    }

    public void captureSignal(long time, String pkgName) {
        // mDir starts empty and only enablePlugin sets it, so capturing before enablement just
        // logs and returns.
        if (mDir.isEmpty()) {
            LogUtils.i("trace", "GameFrozeManager [captureSignal] dir is empty");
            return;
        }
        // Copies run before the capture call, so the folder holds them when capture starts.
        CUtil.copyFile(InitProxy.sUploadFilePath + "/" + DiInfo.sCurFileName,
                mDir + "/" + DiInfo.sCurFileName);
        CUtil.copyParamFile(mDir);
        AndroidCrashHandler.getInstance().captureSignal(time, pkgName);
    }

    public String getLastTimeActionDir() {
        return mLastTimeActionDir;
    }

    public void setLastTimeActionDir(String mLastTimeActionDir) {
        this.mLastTimeActionDir = mLastTimeActionDir;
    }
}
