/*
 * Thread pool that, before each task, binds the executing thread to CPU cores according to the
 * static boundToCpuMode, which Worker.changeMode sets. A per-thread record in ThreadBoundRecord is
 * compared with the current mode, so a thread already matching it skips the bind. A mode change
 * therefore reaches each pool thread lazily, on its next task.
 */
package com.dev.downloader.thread;

import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DlThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String TAG = DlThreadPoolExecutor.class.getSimpleName();
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;

    public DlThreadPoolExecutor(
        int corePoolSize, int maximumPoolSize,
        long keepAliveTime, TimeUnit unit,
        BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory
    ) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // beforeExecute runs on t itself just before r, so t is the current thread when the
        // binding calls are made.
        toBound(t);
        super.beforeExecute(t, r);
    }

    protected void toBound(Thread t) {
        // None skips all binding and leaves the record untouched. Default counts as success
        // without any CpuBound call, so it is only recorded. A thrown or false bind leaves the
        // record as is, so the bind is attempted again on the next task.
        if(ThreadBoundRecord.get(t) != boundToCpuMode && GlobalOptions.Mode.None != boundToCpuMode) {
            try {
                boolean bound;
                if(GlobalOptions.Mode.Default == boundToCpuMode) {
                    bound = true;
                    LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
                } else if(GlobalOptions.Mode.Low == boundToCpuMode) {
                    bound = CpuBound.bindToLowerCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + bound);
                } else {
                    bound = CpuBound.bindToHigherCpu();
                    LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + bound);
                }

                if(bound) {
                    GlobalOptions.Mode boundToCpuMode = DlThreadPoolExecutor.boundToCpuMode;
                    ThreadBoundRecord.bound(boundToCpuMode);
                }
            } catch(Throwable t1) {
                LogUtil.w(getClass().getSimpleName(), "" + t1);
            }
        }
    }
}
