/*
 * Watches for app hangs with an ANRWatchDog. On each report it writes the error's stack trace to
 * crashhunter.anr under the upload path from InitProxy, then passes the error to the registered
 * JavaCrashCallBack. getInstance creates one shared proxy lazily without locking. The listener
 * reads the callback field only when a hang is reported, so the callback set at that moment is the
 * one used.
 */
package com.netease.androidcrashhandler.anr;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * anr事件的注册和监听
 */
public class AnrProxy {
    private static final String TAG = "AnrProxy";

    private static AnrProxy sAnrProxy;
    //定义接入方的anr回调
    private JavaCrashCallBack mJavaCrashCallBack = null;

    private AnrProxy(){}

    public static AnrProxy getInstance() {
        if (null == sAnrProxy) {
            sAnrProxy = new AnrProxy();
        }

        return sAnrProxy;
    }

    //开启anr事件监听
    public void start(){
        LogUtils.i("trace", TAG + " [start] " + "start");
        // 5 * 1000 gives a 5000 ms timeout; the watchdog reports when the main thread does not
        // answer within that time.
        ANRWatchDog watchdog = new ANRWatchDog(5 * 1000);
        watchdog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                LogUtils.i("trace", TAG + " [start] " + "发生了anr");

                try {
                    //拼接路径
                    String currentPath = InitProxy.getInstance().sUploadFilePath;
                    // FileOutputStream without append truncates the file, so each report replaces
                    // the previous ANR trace.
                    File crashFile = new File(currentPath, "crashhunter.anr");
                    FileOutputStream fileOutputStream = new FileOutputStream(crashFile);

                    //错误堆栈的拼接
                    error.printStackTrace(new PrintStream(fileOutputStream));

                    LogUtils.i("trace", TAG + " [start] " + "anr日志写入到 crashhunter.anr");

                    //回调给接入方
                    LogUtils.i("trace", TAG + " [start] " + "anr事件回调给接入方");
                    mJavaCrashCallBack.crashCallBack(error);
                } catch (FileNotFoundException e) {
                    LogUtils.i("trace", TAG + " [start] " + "FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                }
            }
        });
        // Each call to start creates and starts another watchdog.
        watchdog.start();
    }

    public JavaCrashCallBack getJavaCrashCallBack() {
        return mJavaCrashCallBack;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack javaCrashCallBack) {
        mJavaCrashCallBack = javaCrashCallBack;
    }
}
