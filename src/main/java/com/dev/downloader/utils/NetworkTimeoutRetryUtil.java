/*
 * Lets download threads block until the network returns, for at most
 * DEFAULT_NETWORK_LOST_TIMEOUT_MILLIS. poll counts itself as a waiter in cnt and waits on the
 * queue. recover, or a delayed check that finds the network back, posts a message to the Worker.
 * There NtCallback releases one or all waiters by offering one byte per waiter into the queue. cnt
 * and the queue are the state shared between waiting threads and the worker thread. The callback
 * is registered when the singleton is first created, so getInstance must run before these messages
 * can be handled here.
 */
package com.dev.downloader.utils;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.dev.downloader.constant.ParamConst;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * holds tasks whose network broke until it comes back, at most DEFAULT_NETWORK_LOST_TIMEOUT_MILLIS
 */
public class NetworkTimeoutRetryUtil {
    private static volatile NetworkTimeoutRetryUtil instance = null;
    /**
     * Shared delay for the -701 check and for the per-task check in
     * onDelayNetworkCheckAndCallback.
     */
    private static final long CHECK_DELAY_MILLIS = 2 * 1000L;
    /**
     * Number of threads waiting in poll that no token has yet been offered for.
     */
    private final AtomicInteger cnt = new AtomicInteger(0);
    private final LinkedBlockingQueue<Byte> queue = new LinkedBlockingQueue<>();

    public static NetworkTimeoutRetryUtil getInstance() {
        if (null == instance) {
            synchronized (NetworkTimeoutRetryUtil.class) {
                if (null == instance) {
                    instance = new NetworkTimeoutRetryUtil();
                }
            }
        }
        return instance;
    }

    private NetworkTimeoutRetryUtil() {
        Worker.registerCallback(Worker.getWorkerInstance(), new NtCallback());
    }

    /*
    true at once when the network is there, else wait for it; false when timed out
     */
    public boolean poll(BaseModel base) {
        if (ConnectivityUtil.isNetworkAvailable(base)) {
            return true;
        }
        Byte b = null;
        try {
            // Counted before waiting, so a release sent while this thread starts to wait still
            // includes it.
            cnt.incrementAndGet();
            b = queue.poll(ParamConst.DEFAULT_NETWORK_LOST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On timeout or interrupt the thread removes itself from cnt, so no token is offered for
        // it later; it returns false.
        if (null == b) {
            cnt.decrementAndGet();
        }
        return null != b;
    }

    public void recover(boolean all) {
        // -700 releases every waiter, -702 only one.
        Worker.getWorkerInstance().sendEmptyMessage(all ? -700 : -702);
    }

    public void delayNetworkCheck(ConnectivityManager manager) {
        // Dropping a pending -701 first means a burst of calls yields one check, 2 s after the
        // last call.
        Worker.getWorkerInstance().removeMessages(-701);
        Worker.getWorkerInstance().sendEmptyMessageDelayed(-701, CHECK_DELAY_MILLIS);
    }

    /**
     * Checks again after 2 s and reports the task as lost only if the network is still down, so a
     * drop that heals within 2 s is not reported.
     */
    public static void onDelayNetworkCheckAndCallback(final ItemTask task) {
        Worker.getWorkerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ConnectivityUtil.isNetworkAvailable(task.downFile.base)) {
                    Worker.getWorkerInstance().onNetworkLost(task);
                }
            }
        }, CHECK_DELAY_MILLIS);
    }

    private class NtCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case -701:
                    if (ConnectivityUtil.isNetworkAvailable(null)) {
                        recover(true);
                    }
                    break;
                case -700:
                    // Each pass moves one waiter from cnt to a token. With 3 waiters, 3 bytes are
                    // offered and cnt ends at 0.
                    while (cnt.get() > 0) {
                        cnt.decrementAndGet();
                        queue.offer((byte) 0);
                    }
                    break;
                case -702:
                    if (cnt.get() > 0) {
                        cnt.decrementAndGet();
                        queue.offer((byte) 0);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage see the message as well.
            return false;
        }
    }
}
