/*
 * Singleton Java side of the crash handler. It reports the primary ABI, writes one thread's Java
 * stack to a file, and declares native entry points for signal capture, the game-thread heartbeat
 * and dumps, whose work happens in a native library. The native methods can be called only after
 * that library is loaded.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.util.Map;

/**
 * Java 侧; 信号捕获、游戏线程心跳和加固解密转储在崩溃 so 里(native)
 */
public class AndroidCrashHandler {
    private static AndroidCrashHandler sAndroidCrashHandler = new AndroidCrashHandler();

    private AndroidCrashHandler() {}

    public static AndroidCrashHandler getInstance() {
        return sAndroidCrashHandler;
    }

    public static String getSoLoadingType() {
        // The first SUPPORTED_ABIS entry is the device's preferred ABI; "" when the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    // 把线程 tid 的调用栈(最多 max 帧)写到 path
    public boolean captureStackBackTrace(String path, long tid, int max) {
        // getAllStackTraces is a snapshot of live threads, so the tid of a thread that has ended
        // is not found and the method returns false.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread.getId() != tid) {
                continue;
            }
            // Header line in the form "name" tid=N, followed by one indented "at" line per frame.
            StringBuilder sb = new StringBuilder("\"").append(thread.getName()).append("\" tid=").append(tid).append('\n');
            StackTraceElement[] frames = entry.getValue();
            // Frames run innermost first; with max 3 and 10 frames, only the top three are
            // written.
            for (int i = 0; i < frames.length && i < max; i++) {
                sb.append("    at ").append(frames[i]).append('\n');
            }
            File file = new File(path);
            // Returns at the first matching thread; the result is whether CUtil.str2File wrote the
            // file into the path's parent directory under its name.
            return CUtil.str2File(sb.toString(), file.getParent(), file.getName());
        }
        LogUtils.w("trace", "AndroidCrashHandler [captureStackBackTrace] no thread " + tid);
        return false;
    }

    public native void dumpUnisecDecodeFile(String dir);

    public native boolean enableGameThreadHeartBeat(boolean enable, boolean isOnlyViewCrash, int time, String actionDir, String soPath);

    public native void startGameThreadHeartBeat();

    public native void suspendOrResumeGameFrozeDetect(boolean isSuspend);

    public native void updateGameThreadActionDir(String dir);

    public native void initCaptureSignal(boolean isEmulator, String dir, String soPath);

    public native void captureSignal(long time, String pkgName);
}
