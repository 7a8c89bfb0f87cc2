/*
 * Lazily builds one process-wide DlThreadPoolExecutor behind a double-checked singleton, so every
 * caller shares its threads and the CPU binding it applies before each task.
 */
package com.dev.downloader.thread;

import com.dev.downloader.utils.Untitles;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class CommonThreads {
    private final DlThreadPoolExecutor executor;
    private static volatile CommonThreads instance;

    private CommonThreads() {
        // With zero core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one and never waits in a queue; idle threads exit after 60 seconds.
        executor = new DlThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), Untitles.threadFactory("OkHttp Common Dispatcher"));
    }

    public static CommonThreads getInstance() {
        if (instance == null) {
            synchronized (CommonThreads.class) {
                if (instance == null) {
                    instance = new CommonThreads();
                }
            }
        }
        return instance;
    }

    public DlThreadPoolExecutor getExecutor() {
        return executor;
    }
}
