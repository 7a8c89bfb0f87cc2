/*
 * Deprecated thread that applies CPU binding before running its target, following the static
 * boundToLowerCpu flag: it drops to minimum priority when moved to low cores and restores the
 * saved priority when moved back to higher cores.
 */
package com.dev.downloader.thread;

import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

@Deprecated
public class DlThread extends Thread {
    private final static String TAG = "DlThread";
    private boolean bound = false;
    /**
     * Priority in force before the drop to MIN_PRIORITY, restored on rebinding high; starts at
     * NORM_PRIORITY.
     */
    private int dfPriority = Thread.NORM_PRIORITY;
    public static boolean boundToLowerCpu = false;

    public DlThread(Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        LogUtil.i(TAG, boundToLowerCpu + "/" + bound);
        if(!bound && boundToLowerCpu) {
            try {
                bound = CpuBound.bindToLowerCpu();
                dfPriority = getPriority();
                // Reached only if bindToLowerCpu returned without throwing; priority drops even
                // when it returned false.
                setPriority(Thread.MIN_PRIORITY);
                LogUtil.i(TAG, "bindToLowerCpu=" + bound);
            } catch(Throwable t) {
                LogUtil.w(TAG, "" + t);
            }
        }

        if(bound && !boundToLowerCpu) {
            try {
                bound = CpuBound.bindToHigherCpu();
                setPriority(dfPriority);
                LogUtil.i(TAG, "bindToHigherCpu=" + bound);
            } catch(Throwable t) {
                LogUtil.w(TAG, "" + t);
            }
        }
        super.run();
    }
}
