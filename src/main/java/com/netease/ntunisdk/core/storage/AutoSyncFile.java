/*
 * Keeps an in-memory cache of file contents keyed by path and mirrors writes and deletes to disk
 * in the background, in the order they were submitted. writeFile and deleteFile update the cache
 * at once and queue a SyncTask on a serial executor, which passes one task at a time to a shared
 * single-thread executor. readFile answers from the cache when the path is there; otherwise it
 * reads the disk on the caller's thread without caching the result. The public methods synchronize
 * on the singleton.
 */
package com.netease.ntunisdk.core.storage;

import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AutoSyncFile {
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final SerialExecutor serialExecutor = new SerialExecutor();
    private static AutoSyncFile instance = null;
    /**
     * Maps each path to the latest bytes written. A deleted path maps to an empty array, so
     * readFile then returns empty bytes without touching the disk. Entries are never removed.
     */
    HashMap<String,byte[]> cache = new HashMap<>();
    private AutoSyncFile(){

    }

    public static AutoSyncFile getInstance(){
        if(instance == null){
            synchronized (AutoSyncFile.class){
                if(instance == null){
                    instance = new AutoSyncFile();
                }
            }

        }
        return instance;
    }

    /**
     * One disk operation chosen by type; a read stores its result back into data.
     */
    public static class SyncTask implements Runnable{
        public static final int TYPE_READ = 0;
        public static final int TYPE_WRITE = 1;
        public static final int TYPE_DELETE = 2;
        int type;
        String path;
        byte[] data;
        public SyncTask(int type, String path, byte[] data){
            this.type = type;
            this.path = path;
            this.data = data;
        }

        @Override
        public void run() {
            // Any other type value does nothing.
            switch (type){
                case TYPE_WRITE:
                    byte[] bytes = data;
                    String path = this.path;
                    // A null payload or an empty path skips the write.
                    if(bytes == null || TextUtils.isEmpty(path)){
                        return;
                    }
                    FileOutputStream out = null;
                    try {
                        File file = new File(path);
                        // The old file is removed and recreated so the write starts from an empty
                        // file. Failures are only logged; the caller's cache already holds the
                        // data.
                        if (file.exists()) {
                            file.delete();
                        }
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                        out = new FileOutputStream(file);
                        out.write(bytes);
                    } catch (Exception e) {
                        LoggingCore.logStacktrace(e);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                                LoggingCore.logStacktrace(e);
                            }
                        }
                    }
                    break;
                case TYPE_READ:
                    // Replaces data with the file contents, or with null when the file is missing
                    // or cannot be read.
                    data = readFile(this.path);
                    break;
                case TYPE_DELETE:
                    // Failures to delete are ignored.
                    try {
                        File file = new File(this.path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }

        /**
         * Returns null for an empty path, a missing file or any read error. Otherwise the buffer
         * is sized from available() and filled by a single read call.
         */
        protected byte[] readFile(String path) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            FileInputStream in = null;
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
                in = new FileInputStream(file);
                byte[] result = new byte[in.available()];
                in.read(result);
                return result;
            } catch (Exception e) {
                LoggingCore.logStacktrace(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        LoggingCore.logStacktrace(e);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Queues commands and runs them one after another on the shared executor. Each wrapped command
     * schedules the next when it finishes, even if it throws, and execute starts the chain only
     * when nothing is active.
     */
    static final class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        /**
         * 执行队列中的下一个任务. 顺序执行器的任务为单线程执行
         */
        protected final synchronized void scheduleNext() {
            // Sets active to the next queued task, or to null when the queue is empty, which lets
            // the next execute restart the chain.
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }

        @Override
        public final synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                @Override
                public final void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }

    /**
     * The cache shows the file as empty at once, before the queued delete runs.
     */
    public synchronized void deleteFile(String filename) {
        cache.put(filename, new byte[0]);
        SyncTask syncTask = new SyncTask(SyncTask.TYPE_DELETE, filename, null);
        serialExecutor.execute(syncTask);
    }

    /**
     * A cached path returns immediately, including the empty array left by deleteFile. For an
     * uncached path the file is read on this thread, a missing or unreadable file gives an empty
     * array instead of null, and the result is not cached.
     */
    public synchronized byte[] readFile(String filename) {
        if(cache.containsKey(filename)){
            return cache.get(filename);
        }else {
            byte[] result = new byte[0];
            SyncTask syncTask = new SyncTask(SyncTask.TYPE_READ, filename, result);
            syncTask.run();
            return syncTask.data != null ? syncTask.data : result;
        }
    }

    /**
     * readFile sees the data at once; the disk write runs later on the background thread, after
     * every earlier queued write or delete for any path.
     */
    public synchronized void writeFile(String filename, byte[] data){
        cache.put(filename,data);
        SyncTask syncTask = new SyncTask(SyncTask.TYPE_WRITE, filename, data);
        serialExecutor.execute(syncTask);
    }

}
