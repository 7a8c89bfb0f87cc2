/*
 * Throttles one task's reads to its client's global net limit by making the reading thread sleep.
 * regulate is called with the task's running byte total. The first call, or the first after a
 * reset, stores a baseline of time and bytes. Later calls compare the rate since that baseline
 * with the limit and sleep long enough to bring it down, scaled by the number of calls running in
 * the client's dispatcher. Cancelled tasks, list-type files and clients with no limit are not
 * throttled.
 */
package com.dev.downloader.model;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Dispatcher;

public class SpeedRegulator2 {

    private static final String TAG = "SpeedRegulator2";

    /**
     * Baseline time and byte total for the current measuring interval; a timeMark of 0 means there
     * is no baseline yet.
     */
    public long timeMark;
    public long bytes;

    private final ItemTask ref;

    public SpeedRegulator2(ItemTask task) {
        ref = task;
    }

    private Dispatcher dispatcher = null;

    public void regulate(long bytesReadTotal) {
        if (12 == ref.state || ErrorState.Cancel == ref.finishState) {
            return;
        }
        String client = ref.downFile.base.client;
        int netLimit = GlobalOptions.getNetLimit(client);
        if (netLimit <= 0) {
            // Clearing the baseline means a limit set later starts measuring from a fresh point.
            timeMark = 0;
            return;
        }
        if (ref.downFile.isListType()) {
            return;
        }
        // Keeps the stricter of the existing positive limit and the global limit.
        ref.downFile.base.netlimit = ref.downFile.base.netlimit <= 0 ? netLimit : Math.min(ref.downFile.base.netlimit, netLimit);
        long timeNow = System.currentTimeMillis();
        if (0 < timeMark && 0 < bytes) {
            long byteSpend = bytesReadTotal - bytes;
            long timeSpend = timeNow - timeMark;
            // The baseline moves only when bytes have advanced and more than 1 ms has passed;
            // otherwise the old baseline stays, so short intervals add up.
            if (byteSpend > 0 && timeSpend > 1) {
                double byteSpendRef = byteSpend;
                byteSpendRef *= 1000;
                double timeSpendRef = timeSpend;
                if (byteSpendRef / timeSpendRef > netLimit) {
                    // Example: 200,000 bytes in 100 ms under a 1,000,000 B/s limit needs 200 ms.
                    // That gives a delay of 100 ms, or a 300 ms sleep with three running calls.
                    double needSpend = byteSpendRef / netLimit;
                    int threadCnt = getRunningThreadCnt(ref.downFile.base);
                    long delay = (long) Math.ceil(needSpend - timeSpendRef);
                    delay = Math.max(1, delay);
                    delay *= threadCnt;
                    // A sleep happens only when the delay for each call is over 1 ms; an exact 1
                    // ms for each call, or zero running calls, causes no sleep.
                    if (delay > threadCnt) {
                        if (GlobalOptions.shouldPrintNetLimitLog(client)) {
                            LogUtil.i(TAG, "speed limit, delay: " + delay + "ms, " + netLimit + ", " + threadCnt);
                        }
                        try {
                            Thread.sleep(delay);
                        } catch (Throwable r) {
                            LogUtil.e(TAG, r + "");
                        }
                    }
                }
                // The baseline is taken after the sleep, so the sleep time is not counted in the
                // next interval.
                timeMark = System.currentTimeMillis();
                bytes = bytesReadTotal;
            }
        } else {
            timeMark = timeNow;
            bytes = bytesReadTotal;
        }
    }

    /**
     * Caches the dispatcher on first use and returns 1 if the lookup throws; runningCallsCount
     * itself can return 0.
     */
    int getRunningThreadCnt(BaseModel baseModel) {
        int threadCnt = 1;
        try {
            if (dispatcher == null) {
                dispatcher = DownloadClient.getClient(baseModel).dispatcher();
            }
            threadCnt = dispatcher.runningCallsCount();
        } catch (Throwable e) {
            LogUtil.w(TAG, "" + e);
        }
        return threadCnt;
    }
}
