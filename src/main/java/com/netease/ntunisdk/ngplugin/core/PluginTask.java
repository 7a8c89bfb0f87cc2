/*
 * Runs plugin file work on one shared thread pool.
 */
package com.netease.ntunisdk.ngplugin.core;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 插件文件的后台任务
 */
public class PluginTask {

    /**
     * With an unbounded LinkedBlockingQueue, the pool never grows past its core size; extra tasks
     * wait in the queue.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(PluginConstant.CORE_POOl_SIZE,
            PluginConstant.MAXIMUM_POOL_SIZE, PluginConstant.KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        // Core threads also end after KEEP_ALIVE_TIME seconds idle, so an idle pool holds no
        // threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
