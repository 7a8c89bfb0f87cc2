/*
 * Deprecated handler thread that, once its looper is ready, moves itself to lower or higher CPU
 * cores according to the static boundToLowerCpu flag as read at that moment.
 */
package com.dev.downloader.thread;

import android.os.HandlerThread;

import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

@Deprecated
public class DlHandlerThread extends HandlerThread {
    public final static String TAG = "DlHandlerThread";
    private boolean bound = false;
    /**
     * Shared by all instances and read when each thread's looper is prepared, so a change reaches
     * only threads whose looper becomes ready later.
     */
    public static boolean boundToLowerCpu = false;

    public DlHandlerThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        if(!bound && boundToLowerCpu) {
            try {
                bound = CpuBound.bindToLowerCpu();
                LogUtil.i(TAG, "bindToLowerCpu=" + bound);
            } catch(Throwable t) {
                LogUtil.w(TAG, "" + t);
            }
        }

        if(bound && !boundToLowerCpu) {
            try {
                bound = CpuBound.bindToHigherCpu();
                LogUtil.i(TAG, "bindToHigherCpu=" + bound);
            } catch(Throwable t) {
                LogUtil.w(TAG, "" + t);
            }
        }
    }
}
