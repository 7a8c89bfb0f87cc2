/*
 * Lets threads wait until the Java heap has room again. A caller blocks in poll for up to timeout
 * ms on a token queue, and the callback registered on the worker handler releases waiters by
 * offering tokens. delayCheck queues a heap check 5 s later, and that check releases every waiter
 * when notEnoughRam is false and then queues the next check, so it repeats every 5 s once started.
 * cnt counts waiters that have not been released yet, and both poll and the callback update it.
 */
package com.dev.downloader.utils;

import android.os.Handler;
import android.os.Message;

import com.dev.downloader.thread.Worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class JvmRetryUtil {
    private static volatile JvmRetryUtil instance = null;
    private static AtomicInteger cnt;
    /**
     * Holds one token per released waiter; poll takes one token, and the callback adds them.
     */
    private final LinkedBlockingQueue<Byte> queue = new LinkedBlockingQueue<>();
    public long timeout = 30 * 1000L;
    /**
     * Percent of the maximum heap above which notEnoughRam reports a shortage; at the default of
     * 100 this test fails while used stays within max, so the default check rests on leftBytes.
     */
    public short ratio = 100;
    public long leftBytes = 1 * 1024 * 1024L;

    public static JvmRetryUtil getInstance() {
        if (null == instance) {
            synchronized (JvmRetryUtil.class) {
                if (null == instance) {
                    instance = new JvmRetryUtil();
                }
            }
        }
        return instance;
    }

    private boolean offer() {
        return queue.offer((byte) 0);
    }

    /*
    wait up to timeout ms for a recover signal, false when timed out
     */
    public boolean poll() {
        Byte b = null;
        try {
            // Counting before the wait lets a recover message see this caller; on timeout or
            // interrupt the caller removes itself from the count again.
            cnt.incrementAndGet();
            b = queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (null == b) {
            cnt.decrementAndGet();
        }
        return null != b;
    }

    public void recoverAll() {
        Worker.getWorkerInstance().removeMessages(-601);
        Worker.getWorkerInstance().sendEmptyMessage(-600);
    }

    private void recoverOne() {
        Worker.getWorkerInstance().sendEmptyMessage(-602);
    }

    public void delayCheck() {
        Worker.getWorkerInstance().removeMessages(-601);
        Worker.getWorkerInstance().sendEmptyMessageDelayed(-601, 5 * 1000);
    }

    public boolean notEnoughRam() {

        long maxRam = StorageUtil.getJavaHeapMaxMemory();
        long usedRam = StorageUtil.getJavaHeapTotalMemory() - StorageUtil.getJavaHeapFreeMemory();
        long freeRam = maxRam - usedRam;
        // Example: max 256 MiB and used 250 MiB give free 6 MiB and 97%, so with the defaults
        // there is enough RAM.
        long usedRatio = usedRam * 100 / maxRam;

        LogUtil.i("JvmRetryUtil", maxRam + ", " + usedRam + ", " + freeRam + ", " + usedRatio + "%");

        return usedRatio > ratio || freeRam < leftBytes;
    }

    private JvmRetryUtil() {
        Worker.registerCallback(Worker.getWorkerInstance(), new NtCallback());
        cnt = new AtomicInteger(0);
    }

    private static class NtCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Periodic check: release all waiters when the heap has room, then queue the next
                // check in either case.
                case -601:
                    if (!getInstance().notEnoughRam()) {
                        getInstance().recoverAll();
                    }
                    getInstance().delayCheck();
                    break;
                case -600:
                    // Offers one token per counted waiter and decrements as it goes, so no waiter
                    // is counted for two tokens.
                    while (cnt.get() > 0) {
                        cnt.decrementAndGet();
                        getInstance().offer();
                    }
                    break;
                case -602:
                    if (cnt.get() > 0) {
                        cnt.decrementAndGet();
                        getInstance().offer();
                    }
                    break;
            }

            // Returning false marks the message as not consumed by this callback.
            return false;
        }
    }
}
