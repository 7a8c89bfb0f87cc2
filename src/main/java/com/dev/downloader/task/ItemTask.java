/*
 * Drives the download of one file: an optional HEAD request to learn its size, then either one
 * okhttp GET or a set of split pieces, with each outcome routed to the Worker singleton as finish,
 * error, retry or mode retry. The public onFinish, onError, onProgress and similar methods update
 * the numeric state field and forward to the StateCallback. The state field is read on every path:
 * cancel() sets it to 12, and most later steps then stop or stay silent. Mode retry moves between
 * mirrors through the config and can switch to a resolve mode that uses a backup client after an
 * HttpDns lookup. Callers construct the task, optionally call startHead, then call startTask;
 * restart and modeRestart re-enter start.
 */
package com.dev.downloader.task;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.exception.JvmNotEnoughException;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.RetryModel;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.ErrorStateUtil;
import com.dev.downloader.utils.JvmRetryUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.RealConIpUtil;
import com.dev.downloader.utils.StorageUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Protocol;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance per DownFile. A parent may own split pieces in tasks or multi-range children in
 * multiChildTasks.
 */
public class ItemTask {

    private static final String TAG = "ItemTask";

    /**
     * Both calls are kept so that cancel() can abort whichever request is in flight.
     */
    private Call headCall;
    private Call getCall;

    /**
     * bytesTotal comes from downFile.size() when that is positive; otherwise it comes from the
     * response length, as computed in setBytesTotal(Response, boolean).
     */
    public long bytesRead = 0, bytesTransfer = 0, bytesTotal = 0;
    /**
     * Values used in this class: -100 initial, -1 after onProgress, 0 finished, 100 error, 12
     * cancelled. Once 12 is set, onProgress, onFinish and onError never overwrite it.
     */
    public int state = -100;
    /**
     * Outcome written by IO processing, error mapping or cancel; the GET callback branches on it
     * to choose finish, error or retry.
     */
    public ErrorState finishState = ErrorState.Ready;
    public short httpCode = HttpCodeConst.Extras.Unknown.code;
    public boolean checkSuc = false;
    public long timeConsumed = 0;
    /**
     * Both values only appear in the finish and error log lines; pickIp is filled when a response
     * ends without Success.
     */
    public String range = "[]", pickIp = "";
    /**
     * Failure trail built through appendExMsg, which stops appending once the builder reaches 1600
     * characters.
     */
    public StringBuilder exMsg = new StringBuilder();
    public Via via = Via.Network;
    public Protocol protocol;
    protected StateCallback callback;
    public MultiRangeState multiRangeState = MultiRangeState.None;
    public String multiRange;
    /**
     * Set to null on finish, error and cancel.
     */
    public byte[] bytes = null;
    /**
     * PCDN state machine advanced only through setPcdnTagState.
     */
    public final PcdnTag.Bit pcdnBit = new PcdnTag.Bit();

    public DownFile downFile;
    /**
     * Created by split only when at least one piece exists, and reset to 0 in start before the
     * pieces run.
     */
    protected AtomicInteger tasksCnt;
    public RetryModel retry;
    public SplitItemTask[] tasks;
    public ItemTask[] multiChildTasks;///if null means none

    public ReportInfo groupReport;
    /**
     * Every use first checks get() for null, so a task whose group is gone skips group reporting
     * and group cancellation.
     */
    public final WeakReference<GroupTask> groupRef;

    /**
     * prepareTask fills bytesTotal at once when the DownFile already knows its size.
     */
    public ItemTask(final DownFile dlf, final GroupTask groupTask) {
        this.downFile = dlf;
        this.retry = new RetryModel();
        this.groupRef = new WeakReference<>(groupTask);
        prepareTask();
    }

    public void setCallback(final StateCallback cb) {
        this.callback = cb;
    }

    public void prepareTask() {
        setBytesTotal();
    }

    /**
     * outCallback must not be null, because the wrapper calls it without a check.
     */
    public void startHead(final HeadDoneCallback outCallback) {
        head(new HeadDoneCallback() {
            @Override
            public void onDone() {
                outCallback.onDone();
            }
        });
    }

    /**
     * Order: a RAM-mode size check, then an optional split, then start. The task is split only
     * when it is a patch type, append mode is off, fileSplit is configured and the size exceeds
     * its limit.
     */
    public void startTask(final RamLimitCount ramLimitCount) {
        final long totalSize = downFile.size();
        // A null ramLimitCount skips the check. A failed check ends the task through onError
        // without sending any request.
        if (downFile.base.rammode && ramLimitCount != null && !ramLimitCount.checkSingle(totalSize)) {
            finishState = ErrorState.SingleFileTooLargeForInternalMemory;
            onError();
            return;
        }
        // A task that has already been split reuses its pieces instead of splitting again.
        if (tasks == null) {
            if (downFile.isPatchType() && !downFile.base.appendmode && downFile.base.config != null && downFile.base.config.fileSplit != null && totalSize > downFile.base.config.fileSplit.limit) {
                LogUtil.i(TAG, "split after head: " + this);
                split(totalSize);
            }
        }
        // Multi-range children are never started from startTask; only single tasks and multi-range
        // parents are.
        if (multiRangeState != MultiRangeState.Child) start();///singleStart or multi parent
    }

    private void head(final HeadDoneCallback headDoneCallback) {
        // HEAD runs only when skipHead is 0, the size is still unknown and DownloadTypeUtil allows
        // it. Otherwise the done callback fires synchronously on the caller's thread.
        if (0 == downFile.base.skipHead && !setBytesTotal() && DownloadTypeUtil.shouldDoHead(downFile)) {
            final Request request = build(false);
            headCall = getClient().newCall(request);
            headCall.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Failures caused by cancel() are logged at info level. Either way onDone
                    // still fires, so the caller goes on without a size.
                    if (state == 12) {
                        LogUtil.i(TAG, "head - onFailure on cancel: " + call + ", " + e);
                    } else {
                        LogUtil.e(TAG, "head - onFailure: " + call + ", " + e);
                    }
                    if (headDoneCallback != null) headDoneCallback.onDone();
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    LogUtil.i(TAG, "head - onResponse: " + call + ", " + response
                            + ", req acc type: " + response.request().header("Accept-Encoding"));
                    // Passing false adds no temp-file length, because HEAD reports the whole file.
                    // For example, a Content-Length of 5000 with an unknown size sets both
                    // bytesTotal and the file size to 5000.
                    if (response.isSuccessful()) setBytesTotal(response, false);
                    response.close();
                    if (headDoneCallback != null) headDoneCallback.onDone();
                }
            });
        } else if (headDoneCallback != null) headDoneCallback.onDone();
    }

    /**
     * Completes the task without any network traffic. bytesRead is set equal to bytesTotal so
     * progress reads full, and onDealBeforeFinish runs before Worker.onFinish.
     */
    public void taskAlreadyDone() {
        bytesRead = bytesTotal;
        finishState = ErrorState.Success;
        onDealBeforeFinish();
        Worker.getWorkerInstance().onFinish(this);
    }

    protected void start() {
        try {
            // A file already marked finished returns with no callback at all.
            if (downFile.dlFinished()) return;

            // A non-empty temp file of exactly the expected size, say 1000 of 1000 bytes, is
            // verified by process(null). If the result is not Success, the code falls through and
            // downloads again.
            if (0L != downFile.tmpFileLength() && downFile.tmpFileLength() == downFile.size()) {
                LogUtil.i(TAG, "tmpFileLength == size");
                finishState = IoFactory.newDownFileIo(this).process(null);
                if (ErrorState.Success == finishState) {
                    taskAlreadyDone();
                    return;
                }
            }

            // This check comes after the temp-file check, so a cancelled task can still complete
            // from a full temp file but never sends a request.
            if (12 == state) return;

            // Split path: each piece copies the parent's mirror index, finished pieces report done
            // directly, and the others send their own requests. The parent sends nothing itself.
            if (tasks != null) {
                if (tasks.length > 0) tasksCnt.set(0);
                for (final SplitItemTask subItemTask : tasks) {
                    subItemTask.downFile.setMirrorIndex(downFile.getMirrorIndex());
                    if (subItemTask.downFile.dlFinished()) {
                        subItemTask.taskAlreadyDone();
                    } else subItemTask.start();
                }
                return;
            }

            final Request request = build(true);
            getCall = getClient().newCall(request);
            getCall.enqueue(newGetCallback());
        } catch (final Error error) {///if OOM
            error.printStackTrace();
            finishState = ErrorState.InternalMemoryNotEnough;
            onError();
        }
    }

    /**
     * Does nothing once cancelled. Otherwise it resets the outcome on this task and on its
     * multi-range children, drops the PCDN record, marks the PCDN tag failed, then calls start
     * again with the current mirror index.
     */
    public void restart() {
        if (12 == state) return;
        finishState = ErrorState.Ready;
        if (multiChildTasks != null && multiRangeState == MultiRangeState.Parent) {
            for (final ItemTask task : multiChildTasks) {
                task.finishState = ErrorState.Ready;
            }
        }
        XyVodPlugin.getInstance().removePcdnTaskRecord(downFile);
        setPcdnTagState(PcdnTag.State.Fail);
        start();
    }

    protected void restartWithState() {
        // Counts one more retry before restarting.
        retry.markRetryState();
        restart();
    }

    /**
     * Only list or patch types with a config can mode-retry. isInFailoverMaxTimes holds once the
     * retry count reaches base.retry; for example, with retry 3 and retryState 3, the mirror index
     * becomes -1.
     */
    public void modeRestart(final boolean isBlocked) {
        final ConfigModel3 cfgModel = downFile.base.config;
        if (null != cfgModel && (downFile.isListType() || downFile.isPatchType())) {
            final boolean isInFailoverMaxTimes = (retry.inRetryState() && retry.retryState() >= downFile.base.retry);
            // With no mirror chosen, or after failover ran out, the code tries resolve mode.
            // Resolve retries are capped by base.failover, or end at once when the HttpDns result
            // is empty.
            if (downFile.getMirrorIndex() < 0 || isInFailoverMaxTimes) {
                final boolean isInHttpDnsMaxTimes = cfgModel.isHttpDnsResolveEmpty() || retry.resolveModeRetry() >= downFile.base.failover;
                // First entry into resolve mode deletes the temp file and makes a synchronous
                // HttpDns request; if that request fails, the task ends through onError.
                if (!retry.isResolveMode() && !isInHttpDnsMaxTimes) {
                    if (downFile.isPatchType() || downFile.isListType()) {
                        retry.markResolveMode();
                        downFile.tryDeleteTmp();
                        final HttpDnsTask2 dnsTask = new HttpDnsTask2(downFile.base, downFile.targeturl);
                        if (!dnsTask.syncReqIfNecessary()) {
                            onError();///if http resolve fail, then cancel task
                            return;
                        }
                    }
                } else if (isInHttpDnsMaxTimes) {
                    // Resolve attempts are exhausted: the retry is marked as failed and the task
                    // ends without a restart.
                    retry.markRetryFailState();
                    onError();///cancel task
                    return;
                } else {
                    // Already in resolve mode: the resolve count goes up and HttpDnsModel2 rotates
                    // by that count.
                    retry.markResolveMode();
                    downFile.tryDeleteTmp();
                    HttpDnsModel2.rotate(retry.resolveModeRetry());
                }
            }

            // A blocked mirror is reported as failed before the config picks the next index.
            if (isBlocked) cfgModel.fail(downFile.targeturl, downFile.getMirrorIndex());
            // After failover runs out the index is -1; otherwise the config chooses the next index
            // using mirrorBit.
            downFile.setMirrorIndex(isInFailoverMaxTimes ? (short) -1 : cfgModel.changeIndex(downFile.targeturl, downFile.getMirrorIndex(), downFile.mirrorBit));
            retry.markRetryState();
            restart();
        } else {
            LogUtil.e(TAG, "null config or not target type");
            onError();
        }
    }

    protected Callback newGetCallback() {
        return new Callback() {

            // Set in onResponse from the responding host and passed to ErrorStateUtil in
            // onFailure; it stays null until a response arrives.
            private String pickHost = null;

            @Override
            public void onFailure(final Call call, final IOException e) {
                if (state == 12) {
                    LogUtil.i(TAG, "onFailure for cancel: " + downFile + ", " + e);
                } else {
                    LogUtil.e(TAG, "onFailure: " + downFile + ", " + e + ", " + call.request().headers());
                    // The entry has the form "#B-<epoch
                    // seconds>#<ExceptionName>(<host>):<message>". Failures caused by cancel() are
                    // not recorded.
                    appendExMsg("#B-").appendExMsg(System.currentTimeMillis() / 1000L)
                            .appendExMsg("#").appendExMsg(e.getClass().getSimpleName()).appendExMsg("(").appendExMsg(call.request().url().host()).appendExMsg("):").appendExMsg(e.getMessage());
                }

                // Runs before the branches below, some of which read finishState.
                ErrorStateUtil.setErrorCode(ItemTask.this, e, pickHost);

                boolean shouldRetryPlugin = false;
                boolean shouldRetryModePlugin = false;
                boolean isRetry = false;
                // The request counts as a PCDN case when it carries a PcdnTag, when the message
                // mentions the loopback address, or when pcdnBit is already set. Such failures are
                // handled like connection failures.
                if (call.request().tag(PcdnTag.class) != null || (e.getMessage() != null && e.getMessage().contains("127.0.0.1")) || pcdnBit.isPcdnCase()) {
                    shouldRetryPlugin = true;
                }
                setPcdnTagState(PcdnTag.State.Fail);

                if (e instanceof NoNetworkException || e instanceof ConnectException
                        || e instanceof UnknownHostException || shouldRetryPlugin) {
                    // blockWithNetworkLost waits for the network. For a plain NoNetworkException
                    // its result decides the retry. For connect, unknown-host and PCDN failures,
                    // RetryModel decides instead, and a mode retry wins when allowed.
                    NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(ItemTask.this);
                    isRetry = blockWithNetworkLost();
                    if (e instanceof ConnectException || e instanceof UnknownHostException || shouldRetryPlugin) {
                        isRetry = retry.shouldRetryOnConnectException();
                        shouldRetryModePlugin = retry.shouldModeRetryOnConnectException() && DownloadTypeUtil.hasRetryMode(downFile);
                    }
                    // Retries are never scheduled after cancel(); a mode retry from this branch
                    // never marks the mirror as blocked.
                    if ((isRetry || shouldRetryModePlugin) && 12 != state) {
                        if (shouldRetryModePlugin) Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                        else Worker.getWorkerInstance().retry(ItemTask.this);
                    }
                } else if (e instanceof JvmNotEnoughException) {
                    // Waits for heap to free up and retries only if JvmRetryUtil reports that it
                    // did.
                    isRetry = blockWithJvmNotEnough();
                    if (isRetry) Worker.getWorkerInstance().retry(ItemTask.this);
                } else if (ErrorState.InternalMemoryNotEnough == finishState) {
                    // Returns early, so the final error check below is skipped.
                    Worker.getWorkerInstance().onError(ItemTask.this);
                    return;
                } else {
                    // Cancelled tasks return silently. Otherwise a mode retry is tried only while
                    // a network is available.
                    if (finishState == ErrorState.Cancel || state == 12) return;
                    if (ConnectivityUtil.isNetworkAvailable(downFile.base)) {
                        isRetry = DownloadTypeUtil.hasRetryMode(downFile);
                        if (isRetry) {
                            // The mirror is marked as blocked only for ReadContentTimeout, and
                            // only when the host still has reachable entries.
                            final boolean isBlocked = finishState == ErrorState.ReadContentTimeout && !Untitles.areAllEntriesOutOfReach(Untitles.simpleGetHostFromUrl(downFile.targeturl), downFile.base);
                            Worker.getWorkerInstance().modeRetry(ItemTask.this, isBlocked);
                        }
                    }
                }

                // Any path that scheduled no retry ends in Worker.onError, unless the task was
                // cancelled.
                if (!isRetry && !shouldRetryModePlugin && 12 != state) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                LogUtil.i(TAG, "onResponse: " + downFile + ", " + response
                        + ", req acc type: " + response.request().header("Accept-Encoding"));

                // A response with no network part but with a body counts as cached, unless its
                // body class name contains Cronet. A 304 is always reported as coming from the
                // network.
                final boolean fromCache = response.networkResponse() == null && response.body() != null && !response.body().getClass().getSimpleName().contains("Cronet");
                if (304 == response.code()) {
                    via = Via.Network;
                    LogUtil.i(TAG, "response from: network(304)");
                } else if (fromCache) {
                    via = Via.Cache;
                    LogUtil.i(TAG, "response from: cache");
                } else {
                    via = Via.Network;
                    LogUtil.i(TAG, "response from: network");
                }

                ///report the retry
                if (retry.inRetryState()) onDownloadRetry();

                httpCode = (short) response.code();
                protocol = response.protocol();
                pickHost = response.request().url().host();
                if (groupRef.get() != null) groupRef.get().ner.append(httpCode, pickHost);
                // Success codes and codes in HttpCodeConst.white both go down the write path.
                if (response.isSuccessful() || HttpCodeConst.white.contains(response.code())) {
                    // Passing true adds the existing temp length when the size is unknown. For
                    // example, a 400-byte temp file plus a 600-byte range body gives bytesTotal
                    // 1000, which is also stored as the file size.
                    setBytesTotal(response, true);

                    /** check space not enough **/
                    if (bytesTotal > StorageUtil.getAvailableInternalMemorySize(downFile.base)) {
                        finishState = ErrorState.SpaceNotEnough;
                        LogUtil.i(TAG, "Downfile not space");
                        Worker.getWorkerInstance().onError(ItemTask.this);
                        cancelForSpaceNotEnough();
                        response.close();
                        return;
                    }

                    // The response is closed before the blocking memory wait. If memory never
                    // returns, nothing further happens here.
                    if (downFile.base.rammode && JvmRetryUtil.getInstance().notEnoughRam()) {
                        LogUtil.e(TAG, "notEnoughRam");
                        response.close();
                        if (blockWithJvmNotEnough()) Worker.getWorkerInstance().retry(ItemTask.this);
                        return;
                    }

                    downFile.onDlStart();

                    /*------dl bytes to lcl file------*/
                    if (IoFactory.newResponseIo(ItemTask.this).onResponse(call, response)) {
                        finishState = IoFactory.newDownFileIo(ItemTask.this).process(response);
                    }
                    // Records bytesRead against the host that served this response.
                    markCdnDownloadedSize(response);
                    timeConsumed = TimeRecordUtil.getConsumedMilSec(downFile);
                    /*------dl bytes to lcl file------*/

                    if (ErrorState.SpaceNotEnough == finishState) {
                        LogUtil.i(TAG, "Downfile not space 2");
                        Worker.getWorkerInstance().onError(ItemTask.this);
                        cancelForSpaceNotEnough();
                        response.close();
                        return;
                    }

                    // blockWithNetworkLost runs first. A WriteRetry stops here when the network
                    // does not come back or the task is cancelled; otherwise it falls through to
                    // the retry branch below.
                    if (ErrorState.WriteRetry == finishState && (!blockWithNetworkLost() || 12 == state)) {
                        Untitles.closeResponse(response);
                        return;
                    }

                    if (ErrorState.Success != finishState) pickIp = RealConIpUtil.get(call);

                    // Collection is skipped for WriteRetry, so interrupted writes are not
                    // reported.
                    if (ErrorState.WriteRetry != finishState) {
                        XyVodPlugin.getInstance().collect(response, groupReport);
                    }

                    if (finishState == ErrorState.Cancel || state == 12) {
                        ///cancelled, only close the response
                    } else if (ErrorState.MultiRangeError == finishState) {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    } else if (ErrorState.Success == finishState) {
                        onDealBeforeFinish();
                        Worker.getWorkerInstance().onFinish(ItemTask.this);
                    } else if (ErrorState.WriteRetry == finishState) {
                        retry.shouldRetryOnWriteException();
                        Worker.getWorkerInstance().retry(ItemTask.this);
                    } else if (ErrorState.WriteFileError == finishState || ErrorState.SingleFileTooLargeForInternalMemory == finishState || ErrorState.InternalMemoryNotEnough == finishState) {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    } else if ((ErrorState.HashError == finishState || ErrorState.SizeError == finishState) && 1 == downFile.base.retrymode) {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    } else {
                        if (DownloadTypeUtil.hasRetryMode(downFile)) Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                        else Worker.getWorkerInstance().onError(ItemTask.this);
                    }
                } else {
                    final int code = response.code();
                    // Only 401 and 403 get their own states; every other non-success code becomes
                    // LinkError.
                    switch (code) {
                        case 401://Unauthorized
                            finishState = ErrorState.Unauthorized;
                            break;
                        case 403://Forbidden
                            finishState = ErrorState.Forbidden;
                            break;
                        default:
                            finishState = ErrorState.LinkError;
                            break;
                    }

                    if (DownloadTypeUtil.hasRetryMode(downFile)) Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    else Worker.getWorkerInstance().onError(ItemTask.this);
                    response.close();
                    return;
                }

                // Closes the response on every write path that did not return early.
                Untitles.closeResponse(response);
            }
        };
    }

    ///return whether to retry: false when cancelled or the network did not come back
    private boolean blockWithNetworkLost() {
        // When the group is gone, this returns true even if the poll failed. With a live group, a
        // failed poll cancels the whole group, and a successful one sets network_switch in
        // groupReport.
        if (12 == state) return false;
        final boolean retry = NetworkTimeoutRetryUtil.getInstance().poll(downFile.base);
        if (groupRef.get() != null) {
            if (!retry) {
                groupRef.get().cancelForNetworkBreak();
                return false;
            }
            groupReport.network_switch = 1;
        }
        return true;
    }

    private boolean blockWithJvmNotEnough() {
        // JavaHeapLow is reported before the blocking poll. Without a group, this returns true
        // even if the poll failed.
        if (12 == state) return false;
        callbackOtherState(ErrorState.JavaHeapLow);
        final boolean retry = JvmRetryUtil.getInstance().poll();
        if (groupRef.get() != null && !retry) {
            groupRef.get().cancelForException(ErrorState.JobFailDoneForJvmHeapLow, ErrorState.InternalMemoryNotEnough);
            return false;
        }
        return true;
    }

    private void callbackOtherState(final ErrorState otherState) {
        Worker.getWorkerInstance().onOtherStateCallback(this, otherState);
    }

    private void cancelForSpaceNotEnough() {
        Worker.getWorkerInstance().onSpaceNotEnough(this);
    }

    private void setBytesTotal(final Response response, final boolean updateSizeWithResponse) {
        // A 416 first sets both counters to the temp length. bytesTotal is then replaced by the
        // known size, or, when the size is unknown, by the content length plus the temp length if
        // requested, and that value is stored as the file size.
        if (416 == response.code()) bytesRead = bytesTotal = downFile.tmpFileLength();
        final long filesize = downFile.size();
        if (0 < filesize) {
            bytesTotal = filesize;
        } else {
            bytesTotal = Untitles.getContentLength(response) + (updateSizeWithResponse ? downFile.tmpFileLength() : 0);
            downFile.setSize(bytesTotal);
        }
    }

    /**
     * Returns whether the size is already known; head uses this to skip HEAD.
     */
    private boolean setBytesTotal() {
        final long filesize = downFile.size();
        if (0 < filesize) {
            bytesTotal = filesize;
            return true;
        }
        return false;
    }

    public void onSpaceNotEnough() {
        // The callback is suppressed after cancel(), but the group is still cancelled.
        if (callback != null && 12 != state) callback.onSpaceNotEnough();
        if (groupRef.get() != null) groupRef.get().cancelForNotEnoughSpace();
    }

    public void onNetworkLost() {
        if (callback != null && 12 != state) callback.onNetworkLost();
    }

    public void onDownloadRetry() {// / 2 - use httpdns;  1 - normal retry
        if (callback != null && 12 != state) {
            // Reports 2 once any resolve-mode retry has happened, otherwise 1.
            final short retryTag = (short) (retry.resolveModeRetry() > 0 ? 2 : 1);
            callback.onDownloadRetry(retryTag);
        }
    }

    public void onOtherStateCallback(final ErrorState otherState) {
        if (callback != null && 12 != state) callback.onOtherStateCallback(null, otherState);
    }

    public void onProgress() {
        // The callback fires even after cancel(); only the state update is skipped.
        if (12 != state) state = -1;
        if (callback != null) callback.onProgress();
    }

    public void onFinish() {
        // Marks success only if the task was not cancelled. Cleanup below runs in either case, and
        // the callback fires only in state 0.
        if (12 != state) {
            state = 0;
            checkSuc = true;
        }
        if (state == 0 && callback != null) callback.onFinish(this);
        XyVodPlugin.getInstance().removePcdnTaskRecord(downFile);
        setPcdnTagState(PcdnTag.State.Success);
        bytes = null;
        LogUtil.i(TAG, "onFinish (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl
                + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range + " multiRange=" + multiRange
                + " Bytes=" + bytesRead + " Cost=" + timeConsumed / 1000F);

        if (groupReport != null) Worker.getLoggerInstance().saveIngReportDelay(groupReport);
    }

    public void onError() {
        // DownFile error handling and the callback run only when the task was not cancelled.
        if (12 != state) state = 100;
        if (100 == state) {
            downFile.onDlError();
            if (callback != null) callback.onError(this, finishState);
        }
        XyVodPlugin.getInstance().removePcdnTaskRecord(downFile);
        setPcdnTagState(PcdnTag.State.Fail);
        bytes = null;
        LogUtil.w(TAG, "onError (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl
                + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range + " Bytes=" + bytesRead
                + " Cost=" + timeConsumed / 1000F);
    }

    protected void onDealBeforeFinish() {
        // Called before Worker.onFinish on both the network path and the already-done path.
        downFile.onDlFinish();
    }

    public void cancel() {
        // A finished task keeps its state and outcome. Open calls and split pieces are cancelled
        // either way, and pcdnBit is left unchanged.
        if (state != 0) {
            state = 12;
            finishState = ErrorState.Cancel;
        }

        if (headCall != null) headCall.cancel();
        if (getCall != null) getCall.cancel();

        if (tasks != null) {
            for (final SplitItemTask subItemTask : tasks) {
                subItemTask.cancel();
            }
        }

        XyVodPlugin.getInstance().removePcdnTaskRecord(downFile);

        bytes = null;
    }

    private Request build(final boolean isGet) {
        // The tags let client-side code find the DownFile and this task. A Boolean true tag marks
        // preemptive requests and fast retries, and the Short tag carries the file priority.
        final Request.Builder builder = new Request.Builder().url(downFile.targeturl).tag(DownFile.class, downFile).tag(ItemTask.class, this);

        if (downFile.preemptive || (retry.inRetryState() && downFile.base.retryFast))
            builder.tag(Boolean.class, true);
        builder.tag(Short.class, downFile.priority);
        final short pri = downFile.base.priority;
        if (isGet) builder.get();
        else builder.head();
        return builder.build();
    }

    private OkHttpClient getClient() {
        // In resolve mode the backup client is chosen by the resolve retry count.
        if (retry.isResolveMode()) {
            LogUtil.i(TAG, "backup client");
            return DownloadClient.getBackupClient(downFile.base, retry.resolveModeRetry());
        } else {
            return DownloadClient.getClient(downFile.base);
        }
    }

    public void split(final long totalSize) {
        // No split happens when threadnum is 1 or less, or in RAM mode; tasks then stays as it
        // was.
        short threadnum = downFile.base.threadnum;
        if (1 >= threadnum) LogUtil.w(TAG, "no split perform cause threadnum=" + threadnum);
        else if (downFile.base.rammode) LogUtil.w(TAG, "no split perform cause in rammode");
        else {
            tasks = SplitItemTask.split(this, threadnum, totalSize);
            if (tasks.length > 0) tasksCnt = new AtomicInteger(0);
        }
    }

    protected void markCdnDownloadedSize(final Response response) {
        if (groupReport != null && groupReport.cdnStatistics != null) groupReport.cdnStatistics.markSize(response.request().url().host(), bytesRead);
    }

    public ItemTask appendExMsg(final Object msg) {
        // Length is checked before appending, so the last entry may take the builder past 1600; at
        // 1599, a 100-character message gives 1699. Returns this so calls can chain.
        if (exMsg.length() < 1600) exMsg.append(msg);
        else LogUtil.w(TAG, "exMsg too long");
        return this;
    }

    private void setPcdnTagState(final PcdnTag.State afterState) {
        // Fail applies only in a PCDN case. Success moves None to Success only in a PCDN case, and
        // moves Fail to Revival whether or not it is a PCDN case; every other state is left
        // unchanged.
        final boolean origPcdnCase = pcdnBit.isPcdnCase();
        final PcdnTag.State origState = pcdnBit.getState();
        switch (afterState) {
            case Fail:
                if (origPcdnCase) pcdnBit.setState(afterState);
                break;
            case Success:
                if (origPcdnCase && origState == PcdnTag.State.None) {
                    pcdnBit.setState(afterState);
                } else if (origState == PcdnTag.State.Fail) {
                    pcdnBit.setState(PcdnTag.State.Revival);
                }
                break;
            default:
                break;
        }
    }
}
