/*
 * Gathers device and process figures for player statistics: app memory from Android's Debug API,
 * the OS release, a brand-model name, and a draw-rate counter kept in static fields shared by
 * every caller.
 */
package tv.danmaku.cc.media.player;

import android.os.Build;
import android.os.Debug;

public class PlayerStatModule{

    private static long lastDrawTime    = 0;
    private static int drawScreen    = 0;

    public static int getAppMemory() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // Debug.MemoryInfo totals are in kilobytes, so dividing the sum of the six totals by 1024
        // gives megabytes.
        return (info.getTotalPrivateClean() + info.getTotalPrivateDirty() + info.getTotalPss()
                + info.getTotalSharedClean() + info.getTotalSharedDirty() + info.getTotalSwappablePss()) / 1024;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return "" + Build.BRAND + "-" + Build.MODEL;
    }

    public static int calDrawScreenFps(){
        // Meant to be called once per drawn frame; with stats disabled it returns -1 and leaves
        // the counters untouched.
        if(!ConfigHelper.getPlayerStatEnable()){
            return -1;
        }

        long nowTime = System.currentTimeMillis();

        if(lastDrawTime <= 0){
            lastDrawTime = System.currentTimeMillis();
        }else{
            // The first call only sets the start time, and later calls under one second each add
            // one; e.g. 59 such calls followed by one at 1000 ms or more returns 59 and restarts
            // the window.
            if(nowTime - lastDrawTime >= 1000){
                int result = drawScreen;
                drawScreen = 0;
                lastDrawTime = nowTime;
                return result;
            }else{
                drawScreen++;
            }
        }

        return -1;
    }
}
