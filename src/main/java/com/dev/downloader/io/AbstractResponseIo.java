/*
 * Shared base for handlers that stream a response body into a download. A subclass calls
 * onResponse on this base first, which records whether the stream is a XyVod (pcdn) stream. While
 * reading, the subclass calls onProgress for each chunk. That call throttles speed for non-list
 * files and reports to the Worker at most every 500 ms unless forced. It also feeds the group
 * speed monitor and, for XyVod streams, the group report. It may then rebind the thread's CPU
 * affinity. handleException turns read or write failures into the task's finishState and appends a
 * trace to its exception message.
 */
package com.dev.downloader.io;

import com.dev.downloader.callback.ResponseIoCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.cpubound.CpuBound;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okhttp3.internal.http2.StreamResetException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class AbstractResponseIo implements ResponseIoCallback {
    private final static long DEFAULT_PROGRESS_INTERVAL = 500L; // in millisecs
    /**
     * Static and shared by all handlers: changing it makes every handler try to rebind its thread
     * on its next progress call.
     */
    public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;
    protected final ItemTask ref;

    private final boolean shouldRegulate;
    private final SpeedRegulator2 speedRegulator;

    /**
     * Time of the last throttled progress report; it starts at 0, so the first non-forced call
     * reports as soon as callbackInterval is positive.
     */
    private long pre = 0L;
    protected long bytesCalculate = 0L;
    private boolean isXyVod = false; // pcdn标识
    /**
     * Binding mode of the current thread, taken from ThreadBoundRecord at construction; toBound
     * works only while it differs from boundToCpuMode.
     */
    private GlobalOptions.Mode mode;

    AbstractResponseIo(final ItemTask ref) {
        this.ref = ref;
        // List-type downloads skip speed regulation entirely.
        this.shouldRegulate = !ref.downFile.isListType();
        this.speedRegulator = new SpeedRegulator2(ref);
        this.mode = ThreadBoundRecord.get();
    }

    @Override
    public boolean onResponse(final Call call, final Response response) throws IOException {
        markPcdn(response);
        return false;
    }

    protected void markPcdn(final Response response) {
        isXyVod = XyVodPlugin.getInstance().isXySdkStream(response);
    }

    protected void onStart(final Response response) {
        if (!ref.downFile.isPatchType()) {
            return;
        }
        // Only patch-type files reset the regulated byte count at start; other types keep whatever
        // bytesCalculate already holds.
        bytesCalculate = 0L;
    }

    protected void onProgress(boolean force, long bytesNum) {
        if (shouldRegulate) {
            speedRegulator.regulate(bytesCalculate);
        }

        if (!force) {
            long cur = System.currentTimeMillis();
            if (null != ref) {
                // Throttled path: it needs a positive callbackInterval, but the gap used is the
                // fixed 500 ms, not that interval. Example: with pre=1000, a call at 1400 is
                // skipped and a call at 1600 reports and sets pre=1600.
                if (ref.downFile.base.callbackInterval > 0 && (cur - pre) > DEFAULT_PROGRESS_INTERVAL) {
                    Worker.getWorkerInstance().onProgress(ref);
                    pre = cur;
                }
            }
        } else {
            // Forced reports ignore callbackInterval and leave pre unchanged.
            Worker.getWorkerInstance().onProgress(ref);
        }
        // Speed recording and CPU binding run on every call, whether or not the Worker was
        // notified.
        onUpdate(bytesNum);
        toBound();
    }

    protected void onProgress(long bytesNum) {
        onProgress(false, bytesNum);
    }

    private void onUpdate(long bytesNum) {
        // groupRef.get() is checked for null before use; the monitor records this file's size
        // together with the chunk's byte count.
        if (ref.groupRef != null && ref.groupRef.get() != null) {
            ref.groupRef.get().speedMonitor.record(ref.downFile.size(), bytesNum);

            if (isXyVod && ref.groupRef.get().reportInfo != null) {
                ref.groupRef.get().reportInfo.collect(bytesNum);
            }
        }
    }

    private void onUpdate() {
    }

    protected void toBound() {
        // Does nothing when the thread is already in the wanted mode or when binding is switched
        // off with None.
        if (mode == boundToCpuMode || GlobalOptions.Mode.None == boundToCpuMode) {
            return;
        }

        try {
            boolean bindToCpu = false;
            // Default needs no CpuBound call and counts as a successful bind, so the thread is
            // only recorded as Default.
            if (GlobalOptions.Mode.Default == boundToCpuMode) {
                bindToCpu = true;
                LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
            } else if (GlobalOptions.Mode.Low == boundToCpuMode) {
                bindToCpu = CpuBound.bindToLowerCpu();
                LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + bindToCpu);
            } else {
                bindToCpu = CpuBound.bindToHigherCpu();
                LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + bindToCpu);
            }

            // Mode and ThreadBoundRecord are updated only when the bind succeeded, so a failed
            // bind is attempted again on the next progress call.
            if (bindToCpu) {
                mode = boundToCpuMode;
                ThreadBoundRecord.bound(boundToCpuMode);
            }
        } catch (Throwable e) {
            LogUtil.w(getClass().getSimpleName(), "" + e);
        }
    }

    protected void onEnd() {

    }

    protected void handleException(Exception e, Response response) {
        handleException(e, ref, response);
    }

    protected void handleException(Exception e, ItemTask task, Response response) {
        final String TAG = getClass().getSimpleName();
        // A task in state 12 is only logged at info level and returns below without its
        // finishState being changed.
        if (12 == task.state) {
            LogUtil.i(TAG, e + " ### " + task.downFile);
        } else {
            LogUtil.e(TAG, e + " ### " + task.downFile);
            // This path dereferences response, so callers must pass a non-null one.
            LogUtil.e(TAG, "request headers:\n" + response.request().headers());
            LogUtil.e(TAG, "response headers:\n" + response.headers());
            // Appends a trace such as "#A-<epoch
            // seconds>#SocketTimeoutException(<host>):<message>" to the task.
            task.appendExMsg("#A-").appendExMsg(System.currentTimeMillis() / 1000L)
                    .appendExMsg("#").appendExMsg(e.getClass().getSimpleName())
                    .appendExMsg("(").appendExMsg(response.request().url().host())
                    .appendExMsg("):").appendExMsg(e.getMessage());
        }

        if (12 == task.state) {
            return;
        }

        // A stream reset or socket error yields WriteRetry while retry.writeRetry() returns true,
        // else LinkError, and then schedules a delayed network check.
        if (e instanceof StreamResetException || e instanceof SocketException) {
            task.finishState = task.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.LinkError;
            NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(task);
        } else if (e instanceof SocketTimeoutException) {
            task.finishState = ErrorState.ReadContentTimeout;
        } else if (e instanceof FileNotFoundException) {
            // A FileNotFoundException whose message matches "no", "space", "left" through
            // Untitles.containsIgnoreCase means the disk is full; any other is a write failure
            // with no retry.
            if (Untitles.containsIgnoreCase(e.getMessage(), "no", "space", "left")) {
                task.finishState = ErrorState.SpaceNotEnough;
            } else {
                task.finishState = ErrorState.WriteFileError;
            }
        } else {
            // Other exceptions get the same disk-full check and otherwise retry while writeRetry()
            // allows it.
            if (Untitles.containsIgnoreCase(e.getMessage(), "no", "space", "left")) {
                task.finishState = ErrorState.SpaceNotEnough;
            } else {
                task.finishState = task.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.WriteFileError;
            }
        }
    }
}
