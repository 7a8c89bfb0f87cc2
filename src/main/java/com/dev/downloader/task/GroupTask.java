/*
 * Runs one download job described by a JSON parameter: the constructor builds a BaseModel plus one
 * ItemTask per parsed DownFile, check() validates the job, and start() fires the job-start
 * callback, tests the network, fetches config, then runs a HEAD step on every item. Once all HEAD
 * steps report done, a local file check runs on an executor, and only then are item downloads
 * started. In append mode the job begins with no items; appendTask later queues items that each
 * run HEAD then download on their own, and item and segment ends fold byte counts into the group
 * counters. ItemTask, the callback adapter and the done/cancel helpers share state through the
 * public fields (counters, state, reportInfo). Callers are expected to construct, call check, then
 * start, and end through cancel, appendCancel or taskDone, with clean dropping references last.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.adapter.CallbackAdapter;
import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.callback.TaskDoneCallback;
import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.exception.InvalidParamException;
import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.NetworkExceptionRecord;
import com.dev.downloader.model.OrbitId;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SessionId;
import com.dev.downloader.model.SpeedMonitorModel;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.JvmRetryUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.MultiRangeClientMerger3;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.OrderGenerator;
import com.dev.downloader.utils.PlMirrorDistribution5;
import com.dev.downloader.utils.TimeRecordUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GroupTask {
    private static final String TAG = "GroupTask";
    public BaseModel base;
    /**
     * 首次append时记录本地检查耗时并通知请求开始
     */
    private boolean firstAppend = true;
	/**
	 * Runs the local file check in taskContinue and is told to stop by cancel().
	 */
	private final LocalFileCheckTask fileCheckTask;
    /**
     * 记录任务列表
     */
    public List<ItemTask> itemTasks;
    /**
     * Created only when base.appendmode is set, so it is null for ordinary jobs; cancel() and
     * appendCancel() test for null before walking it.
     */
    public ConcurrentLinkedQueue<ItemTask> appendedItemTasks;
    public float speed;
    /**
     * Atomic because item callbacks update these counts; resetOnAppendCancel sets all three back
     * to zero.
     */
    public final AtomicInteger finishCnt = new AtomicInteger(0);
    public final AtomicInteger sucCnt = new AtomicInteger(0);
    public final AtomicInteger failCnt = new AtomicInteger(0);
    /**
     * Number of ended appended items whose state is not 12, summed by onOneItemEnd and
     * onSegmentEnd.
     */
    public int segmentCnt = 0;
    public int order;
    public SessionId sessionId;
    public OrbitId orbitId;
    /**
     * Starts at -100, which onJobStart uses to fire only once before moving it to -1;
     * appendTaskInner also sets -1, and a value of 12 suppresses the local-check and request-start
     * callbacks.
     */
    public int state = -100;
    public String error = "";
    public long timeConsumed = 0L;
    /**
     * Sum of the sizes of appended files, added in each HEAD-done callback and zeroed on append
     * cancel.
     */
    public long appendedSized;
    public long callbackBytes = 0L;
    /**
     * callbackBytes counts an item's bytesRead in full when checkSuc is true and 95% of it
     * otherwise; bytesTransfer is summed here unchanged.
     */
    public long callbackBytesTransfer = 0L;
    /**
     * Only items that end with state 0 add their bytesRead here.
     */
    public long normalizedBytes = 0L;
    public boolean cleaned = false;
    public boolean preCanceled = false;
    protected final StatePlusCallback stateCallback;
    public final SpeedMonitorModel speedMonitor;
    /**
     * Future of the pending local-check job; taskContinueAfterCheck sets it back to null when
     * done, so cancel() only interrupts a check still in flight.
     */
    protected Future<?> lcf;
    private final DoneProcessTask doneProcessTask;
    private final ExceptionCancelTask exceptionCancelTask;
    private final DownloadJobCallback jobCallback;
    public ReportInfo reportInfo;
    public NetworkExceptionRecord ner;
    public RamLimitCount ramLimit;

    /**
     * base.appendmode == true时允许动态Append新资源，其他模式下不支持动态Append
     */
    public GroupTask(JSONObject param, DownloadJobCallback jobCallback) {
        base = BaseModel.newInstance(param);
        this.jobCallback = jobCallback;
        // Each job takes the next number from the shared generator, so later jobs get higher order
        // values.
        this.order = OrderGenerator.incrementAndGet();
        this.sessionId = SessionId.newInstance();
        this.orbitId = OrbitId.newInstance(sessionId);
		fileCheckTask = new LocalFileCheckTask();
        speedMonitor = new SpeedMonitorModel();
        List<DownFile> files = null;
        // A parse failure leaves files null and keeps the message in error; itemTasks then stays
        // empty, which check() rejects unless append mode is on.
        try {
            files = DownFile.newInstances(base, getProcessedJsonObject(param));
        } catch (InvalidParamException e) {
            error = e.getMessage();
        }
        // The callback is built before the items so each item can be handed it; newCallback lets
        // subclasses supply their own.
        stateCallback = newCallback();

        itemTasks = new LinkedList<ItemTask>();
        if (base.appendmode) {
            appendedItemTasks = new ConcurrentLinkedQueue<ItemTask>();
        }
		if (null != files && !files.isEmpty()) {
            for (DownFile file : files) {
                ItemTask item = new ItemTask(file, this);
                item.setCallback(stateCallback);
                itemTasks.add(item);
            }
        }

        // Both helpers take the already-built stateCallback, so they must be created after it.
        doneProcessTask = new DoneProcessTask(this, stateCallback);
        exceptionCancelTask = new ExceptionCancelTask(this, stateCallback);
        ner = new NetworkExceptionRecord();
        reportInfo = ReportInfo.newInstance(this, param.optString("type"));

        if (this.base.logopen) {
            LogUtil.setLFOpen();
        }
    }

    /**
     * Hook applied to the parameter before DownFile parsing in the constructor only; this class
     * returns it as given, and appendTaskInner parses its parameter without it.
     */
    protected JSONObject getProcessedJsonObject(JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Validates options and items, returning Ready or InvalidParams; when checkCallback is true a
     * failure is also reported through cbFinish and ends the job through taskDone.
     */
    public ErrorState check(boolean checkCallback) {
        boolean result = false;
        ErrorState errState = ErrorState.InvalidParams;

        // Append mode must start with no items, while any other mode needs at least one.
        if (this.base.appendmode && null != this.itemTasks && 0 < this.itemTasks.size()) {
            error = "append mode must not have tasks";
            LogUtil.e(TAG, error);
        } else if (this.base.appendmode || (null != this.itemTasks && 0 < this.itemTasks.size())) {
            result = true;
        } else {
            error = "invalid downfile or downlist";
            LogUtil.e(TAG, error);
        }

        // This and the following mode checks can turn an earlier true result into false but never
        // back into true.
        if (!this.base.isAetValid()) {
            error = "invalid [accept_encoding_type], null or one of system/gzip/identity";
            LogUtil.e(TAG, error);
            result = false;
        }

        if (this.base.appendmode) {
            if (this.base.mergemode) {
                error = "[mergemode] not allowed in append mode";
                LogUtil.e(TAG, error);
                result = false;
            } else if (this.base.callbackFinishInterval <= 0 && this.base.callbackFinishCount > 0) {
                error = "[callback_finish_count] must work with [callback_finish_interval] in append mode";
                LogUtil.e(TAG, error);
                result = false;
            }
        }

        if (!this.base.mergemode && this.base.mergefileblock) {
            error = "[mergefileblock] must work with [mergemode]";
            LogUtil.e(TAG, error);
            result = false;
        }

        // With no items these stay 0, Long.MAX_VALUE and 0, and those are the values logged on
        // success.
        long totalBytes =0L, minFileLength = Long.MAX_VALUE, maxFileLength = 0L;
        if (result) {
            Set<String> keys = new HashSet<String>(null == this.itemTasks || 0 >= this.itemTasks.size() ? 0 : this.itemTasks.size());
            this.base.print();
            if (null != this.itemTasks && 0 < this.itemTasks.size()) {
                for (ItemTask item : this.itemTasks) {
                    DownFile downFile = item.downFile;
                    // error is overwritten per file, and the loop breaks at the first failing
                    // file, so error ends up holding that file's message.
                    error = downFile.check();
                    String key = downFile.simpleHash();
                    // A repeated simpleHash only logs a warning; the duplicate is still accepted.
                    if (keys.contains(key)) {
                        LogUtil.w(TAG, "It may contain identical tasks: " + downFile);
                    }
                    result = TextUtils.isEmpty(error);
                    // A file with an etag passes only for list-type jobs that are not in rammode.
                    if (result && (!this.base.isListType() || this.base.rammode) && !TextUtils.isEmpty(downFile.etag)) {
                        error = "etag only support list type and non rammode";
                        result = false;
                    }
                    if (result) {
                        keys.add(key);
                        long size = downFile.size();
                        // Example: file sizes 10 and 30 give Bytes=40, MinBytes=10, MaxBytes=30
                        // and AvgBytes=20 in the success log.
                        totalBytes += size;
                        minFileLength = Math.min(minFileLength, size);
                        maxFileLength = Math.max(maxFileLength, size);
                    } else {
                        break;
                    }
                }
            }
            keys.clear();
            keys = null;
        }
        // Checks in this block only write error; result is recomputed from error at the end, so
        // any message set here fails the job and the last one set is the one kept.
        if (result) {
            if (!TextUtils.isEmpty(this.base.dltFilelist)) {
                // count must be positive, and unless withBatch is set, count minus offset may not
                // exceed the item count: count 5 with offset 1 and 3 items gives 4 > 3 and fails.
                if (0 >= this.base.dltCount || this.base.dltCount - this.base.dltOffset > this.itemTasks.size() && !this.base.withBatch) {
                    error = "invalid [count] in downlist";
                    LogUtil.e(TAG, error);
                }
                if (0 > this.base.dltOffset) {
                    error = "invalid [offset] in downlist";
                    LogUtil.e(TAG, error);
                }
                if (!TextUtils.isEmpty(this.base.dlListError)) {
                    error = this.base.dlListError;
                    LogUtil.e(TAG, error);
                }
            }
            if (TextUtils.isEmpty(this.base.projectid)) {
                error = "invalid param [projectid], [projectid] is required";
                LogUtil.e(TAG, error);
            }
            if (TextUtils.isEmpty(this.base.downloadid)) {
                error = "invalid param [downloadid], [downloadid] is required";
                LogUtil.e(TAG, error);
            }
            // priority must lie in the closed range 1 to 9.
            if (1 > this.base.priority || 9 < this.base.priority) {
                error = "invalid param [priority]: " + (int) this.base.priority + ", which should be [1,9]";
                LogUtil.e(TAG, error);
            }
            if (DownloadType.None == this.base.getType() || this.base.invalidInitType) {
                error = "invalid param [type], [type] is required and [type] must be one of patch/list/other";
                LogUtil.e(TAG, error);
            }
            // rammode creates the RamLimitCount used when items start, forces mergefileblock on
            // with mergemode, and clamps mergemax to ramlimit; these changes to base happen even
            // if a later check fails.
            if (this.base.rammode) {
                if (this.base.callbackFinishFilter) {
                    error = "invalid param, [rammode] cannot be used with [callback_finish_filter]";
                    LogUtil.e(TAG, error);
                }
                if (0 < this.base.callbackFinishCount || 0 < this.base.callbackFinishInterval) {
                    LogUtil.w(TAG, "[callback_finish_count] or [callback_finish_interval] will NOT work with [rammode]");
                }
                this.ramLimit = new RamLimitCount(this);
                if (this.base.mergemode && !this.base.mergefileblock) {
                    this.base.mergefileblock = true;
                    LogUtil.w(TAG, "when [rammode]=true && [mergemode]=true, [mergefileblock] force to be true");
                }
                if (this.base.mergemax > this.base.ramlimit) {
                    this.base.mergemax = this.base.ramlimit;
                    LogUtil.w(TAG, "[mergemax] must not larger than [ramlimit]");
                }
            }
            result = TextUtils.isEmpty(error);
        }

        // The caller always gets InvalidParams on failure; the callback and taskDone run only when
        // checkCallback is true.
        if (!result) {
            if (checkCallback && null != this.stateCallback) {
                this.stateCallback.callbackAdapter.cbFinish(null, errState);
            }
            if (checkCallback) {
                taskDone();
            }
        } else {
            LogUtil.i(TAG, "Downfile Count=" + this.itemTasks.size()
                    + " Bytes=" + totalBytes
                    + " MinBytes=" + minFileLength
                    + " MaxBytes=" + maxFileLength
                    + " AvgBytes=" + (0 >= this.itemTasks.size() ? 0 : totalBytes / this.itemTasks.size()));
        }

        return result ? ErrorState.Ready : errState;
    }

    /**
     * Stores the message and reports finish, but unlike a failing check() it does not end the job;
     * appendTaskInner uses it for each bad file.
     */
    public void checkFail(String msg, ErrorState errorState) {
        error = msg;
        if (null != this.stateCallback) {
           this.stateCallback.callbackAdapter.cbFinish(null, errorState); 
        }
    }

    public void checkFail(String msg) {
        checkFail(msg, ErrorState.InvalidParams);
    }

    public void start() {
        // Time marks keyed by TAG, this and reportInfo are read later: taskDone uses this with TAG
        // as fallback, and localCheckTime uses reportInfo.
        TimeRecordUtil.mark(TAG);
        TimeRecordUtil.mark(this);
        TimeRecordUtil.mark(this.reportInfo);

        this.reportInfo.markStartIf();
        Worker.getLoggerInstance().reportOnStart(reportInfo);
        if (null != this.stateCallback) {
            this.stateCallback.onJobStart();
            // No network, or wifionly without Wi-Fi, reports network loss; only ordinary jobs stop
            // here, while append-mode jobs carry on because items come later.
            if (!ConnectivityUtil.isNetworkAvailable(this.base) ||
                    (this.base.wifionly && !ConnectivityUtil.isWifiAvailable(this.base))) {
                this.stateCallback.onNetworkLost();
                if (onNoNetworkWhenStart()) {
                    return;
                }
            }
        }
        // Sets the DNS timeout on the shared OrbitClientDns instance from this job's options.
        OrbitClientDns.instance.setTimeout(base.dnsTimeout);

        TimeRecordUtil.mark(base);
        ConfigModel3 config = base.fetchConfig();
        // A config that fell back to defaults reports CfgFileDownloadFailed once, guarded by
        // didStateCallback, and the job continues with that config.
        if (null != config && config.useDefault && !config.didStateCallback) {
            if (null != this.stateCallback) {
                config.didStateCallback = true;
                this.stateCallback.callbackAdapter.cbFinish(null, ErrorState.CfgFileDownloadFailed);
            }
        }
        // The PCDN plugin and speed thresholds are set up only when both the fetched config and
        // the job enable PCDN.
        if (null != config && null != config.pcdn && config.pcdn.enable && base.pcdn) {
            XyVodPlugin.getInstance().checkAndInit(ContextRef.getInstance(null).get(), config);
            this.speedMonitor.setThreshold(config.pcdn, base.client, base.isListType());
        }
        if (base.appendmode) {
            LogUtil.i(TAG, "append mode, no tasks initially");
        } else {
            if (null != this.stateCallback) {
                this.stateCallback.onLocalCheck();
            }
            if (null != this.itemTasks && 0 < this.itemTasks.size()) {
                // Each item calls onDone once its HEAD step ends; when the count reaches
                // itemTasks.size(), taskContinue runs, e.g. with 3 items it runs on the third
                // call.
                HeadDoneCallback headDoneCallback = new HeadDoneCallback() {
                    private final AtomicInteger cnt = new AtomicInteger(0);
                    @Override
                    public void onDone() {
                        if (cnt.incrementAndGet() == itemTasks.size()) {
                            taskContinue();
                        }
                    }
                };
                for (ItemTask item : this.itemTasks) {
                   item.startHead(headDoneCallback);
                }
            }
        }
    }

    /**
     * Returns true when the job was ended here, telling start() to stop; append-mode jobs return
     * false and keep going.
     */
    private boolean onNoNetworkWhenStart() {
        if (!base.appendmode) {
            stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobFailDoneForNetwork);
            taskDone();
            return true;
        }
        return false;
    }

    protected void taskContinue() {
        // Only when fileCheckTask.check returns false does the job go on to start downloads; any
        // throwable from that step ends the job as an unknown error.
        lcf = LocalFileCheckTask.LocalFileCheckExecutor.submit(new Runnable() {
			@Override
			public void run() {
				if (!fileCheckTask.check(GroupTask.this)) {
					try {
						taskContinueAfterCheck();
					} catch (Throwable t) {
                        t.printStackTrace();
						LogUtil.e(TAG, "" + t);
						cancelForUnknownError();
					}
				}
			}
		});
    }
    
    protected void taskContinueAfterCheck() {
		LogUtil.i(TAG, "taskContinueAfterCheck");

        // Items are processed and distributed before the local-check time is taken, so that work
        // counts toward localCheckTime.
        MultiRangeClientMerger3.process(this);
        PlMirrorDistribution5.distribute(this);

        if (null != this.reportInfo) {
            // Milliseconds since start() marked reportInfo.
            this.reportInfo.localCheckTime = (int) TimeRecordUtil.getConsumedMilSec(this.reportInfo);
        }
        GlobalOptions.print();
        // A job canceled during the local check never starts its requests.
        if (!didCancel()) {
            if (null != this.stateCallback) {
                this.stateCallback.onRequestStart();
            }

            JvmRetryUtil.getInstance().delayCheck();
            if (null != this.itemTasks && 0 < this.itemTasks.size()) {
                for (ItemTask item : this.itemTasks) {
                    // Items already in state 12 are not started again.
                    if (12 != item.state) {
                        item.startTask(ramLimit);
                    }
                }
            }

            Worker.getLoggerInstance().saveIngReportDelay(this.reportInfo);
        }
        lcf = null;
    }

    /******************************** 取消相关 ****************************************/
    public void cancel() {
		if (null != this.fileCheckTask) {
			this.fileCheckTask.cancel();
		}
        if (null != lcf) {
            lcf.cancel(true);
        }
        if (null != this.itemTasks && 0 < this.itemTasks.size()) {
            for (ItemTask item : this.itemTasks) {
                item.cancel();
            }
        }
        if (null != appendedItemTasks) {
            for (ItemTask item : appendedItemTasks) {
                item.cancel();
            }
        }
        if (null != stateCallback) {
            stateCallback.onError(null, ErrorState.Cancel);
        }
        if (null != reportInfo) reportInfo.status = ErrorState.JobCancel.code;
    }

    /**
     * Also true once reportInfo is null, which happens after clean().
     */
    public boolean didCancel() {
        return null == reportInfo || reportInfo.status == ErrorState.JobCancel.code;
    }

    /**
     * hasAppend is taken before items are canceled, so it decides between AppendCancel and
     * Cancel_But_No_Downloading from whether anything was queued.
     */
    public void appendCancel() {
        ErrorState errState = null;
        boolean hasAppend = null != appendedItemTasks && !appendedItemTasks.isEmpty();
        if (null != appendedItemTasks) {
            for (ItemTask item : appendedItemTasks) {
                item.cancel();
            }
            // Clears the client queue and restores retry settings the same way doOnEnd does for
            // ordinary jobs.
            DownloadClient.clearQueue(this.base);
            NetworkTimeoutRetryUtil.getInstance().recover(true);
            JvmRetryUtil.getInstance().recoverAll();
        }

        Worker.getLoggerInstance().reportOnAc(this.reportInfo);

        // Counters and report values are zeroed before the error is reported.
        resetOnAppendCancel();

        if (null != stateCallback) {
            if (hasAppend) {
                errState = ErrorState.AppendCancel;
            } else {
                errState = ErrorState.Cancel_But_No_Downloading;
            }
            stateCallback.onError(null, errState);
        }
    }

    /********************************* append相关方法 **********************************/
    public void appendTask(JSONObject param, String downloadId) {
        JSONObject[] params = null;

        try {
            params = GroupTaskFactory.splitIfNeed(param);
            if (params.length > 0) {
                for (JSONObject p : params) {
                    appendTaskInner(p, downloadId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (params == null) {
                appendTaskInner(param, downloadId);
            }
        }
    }

    public void appendTaskInner(JSONObject param, String downloadId) {
		// Appending needs a network and, with wifionly, Wi-Fi; otherwise the request is rejected
		// with callbacks tagged by downloadId.
		boolean canDownload = ConnectivityUtil.isNetworkAvailable(this.base) && (!this.base.wifionly || ConnectivityUtil.isWifiAvailable(this.base));
		if (canDownload) {
            // Marks the start time of appended work only when no mark exists yet.
            TimeRecordUtil.markIfNotExist(this.appendedItemTasks);

            List<DownFile> files = null;
            try {
                files = DownFile.newInstances(base, param);
            } catch (InvalidParamException e) {
                if (null != stateCallback) {
                    CancelCallbackAdapter.callbackStateWithId(this.base.downloadid, downloadId, this.stateCallback.callbackAdapter.callback, ErrorState.InvalidParams);
                }
            }

            if (null == files) {
                return;
            }

            // An empty file list replaces any checkDlList message and reports NoDownfileOrDownlist
            // instead.
            String error = DownFile.checkDlList(this.base, param, files.size());
            ErrorState errState = ErrorState.InvalidParams;
            if (files.isEmpty()) {
                errState = ErrorState.NoDownfileOrDownlist;
                error = "invalid downfile or downlist";
            }

			if (TextUtils.isEmpty(error)) {
                if (null != this.base && null != this.reportInfo) {
                    PlMirrorDistribution5.distribute4Append(this.base, this.reportInfo, files);
                }

                for (final DownFile df : files) {
                    // A file failing its own check is reported through checkFail and skipped; the
                    // rest are still appended.
                    error = df.check();
                    if (!TextUtils.isEmpty(error)) {
                        checkFail(error);
                        continue;
                    }

                    final ItemTask itemTask = new ItemTask(df, this);
                    itemTask.setCallback(stateCallback);
                    itemTask.groupReport = this.reportInfo;
                    appendedItemTasks.add(itemTask);

                    this.state = -1;
                    itemTask.startHead(new HeadDoneCallback() {
                        @Override
                        public void onDone() {
                            // After HEAD, a file already complete on disk is marked as coming from
                            // Disk and finished without download; otherwise the first download to
                            // start records localCheckTime and fires onRequestStart once, guarded
                            // by firstAppend.
                            long size = df.size();
                            appendedSized += size;
                            boolean checkDl = LocalFileCheckTask.checkDl(itemTask.downFile);
                            if (checkDl) {
                                itemTask.via = Via.Disk;
                                itemTask.taskAlreadyDone();
                            } else {
                                if (firstAppend) {
                                    firstAppend = false;
                                    reportInfo.localCheckTime = (int) TimeRecordUtil.getConsumedMilSec(reportInfo);
                                    GlobalOptions.print();
                                    if (null != stateCallback) {
                                        stateCallback.onRequestStart();
                                    }
                                }
                                itemTask.startTask(ramLimit);
                            }
                        }
                    });
                }

                Worker.getLoggerInstance().saveIngReportDelay(this.reportInfo);
            } else if (!TextUtils.isEmpty(error) && null != stateCallback) {
                CancelCallbackAdapter.callbackStateWithId(this.base.downloadid, downloadId, this.stateCallback.callbackAdapter.callback, errState);
            }

		} else {
            if (null != this.stateCallback) {
                // Two states are sent in order: NetworkLost first, then Append_But_No_Network.
                CancelCallbackAdapter.callbackStateWithId(this.base.downloadid, downloadId, this.stateCallback.callbackAdapter.callback, ErrorState.NetworkLost);
                CancelCallbackAdapter.callbackStateWithId(this.base.downloadid, downloadId, this.stateCallback.callbackAdapter.callback, ErrorState.Append_But_No_Network);
            }
		}
    }

    /***************************** 终止任务相关 ********************************/
    public void cancelForNotEnoughSpace() {
        // Each cancel variant pairs a job-level state with an item-level error and hands both to
        // ExceptionCancelTask.
        cancelForException(ErrorState.JobFailDoneForStorage, ErrorState.SpaceNotEnough);
    }

    public void cancelForNetworkBreak() {
        cancelForException(ErrorState.JobFailDoneForNetwork, ErrorState.LinkError);
    }

    public void cancelForUnknownError() {
        cancelForException(ErrorState.JobFailDone, ErrorState.UnknownError);
    }

    public void cancelForException(ErrorState state, ErrorState ex) {
        exceptionCancelTask.cancelForException(state, ex);
    }

    /**
     * Hook that returns true in this class.
     */
    protected boolean isGroupTaskProcessDone() {
        return true;
    }

    /************************** callback ************************************/
    protected StatePlusCallback newCallback() {
        return new StatePlusCallback();
    }

    public StatePlusCallback getCallback() {
	return this.stateCallback;
    }

    /**
     * Forwards each state to the CallbackAdapter, adding guards based on the group's state field.
     */
    class StatePlusCallback implements StateCallback {
        final CallbackAdapter callbackAdapter;
        StatePlusCallback() {
            callbackAdapter = new CallbackAdapter(GroupTask.this, jobCallback);
        }

        @Override
        public void onProgress() {
            callbackAdapter.onProgress();
        }

        @Override
        public void onFinish(ItemTask item) {
            callbackAdapter.onFinish(item);
        }

        @Override
        public void onError(ItemTask item, ErrorState state) {
            callbackAdapter.onError(item, state);
        }

        @Override
        public void onJobStart() {
            // Only the first call forwards, since it moves state from -100 to -1.
            if (-100 == state) {
                callbackAdapter.onJobStart();
                state = -1;
            }
        }

        @Override
        public void onLocalCheck() {
            if (12 != state) {
                callbackAdapter.onLocalCheck();
            }
        }

        @Override
        public void onRequestStart() {
            if (12 != state) {
                callbackAdapter.onRequestStart();
            }
        }

        @Override
        public void onNetworkLost() {
            callbackAdapter.onNetworkLost();
        }

        @Override
        public void onDownloadRetry(short times) {
            callbackAdapter.onDownloadRetry(times);
            if (null != reportInfo) {
                // The retry count kept in the report is capped at 2: 5 retries store 2, one retry
                // stores 1.
                reportInfo.dl_retry = (short) Math.min(2, times);
            }
        }

        @Override
        public void onSpaceNotEnough() {
            callbackAdapter.onSpaceNotEnough();
        }

        @Override
        public void onOtherStateCallback(ItemTask item, ErrorState state) {
            callbackAdapter.onOtherStateCallback(item, state);
        }
    }

    /**
     * Invoked last in taskDone, after the end report is sent.
     */
    protected TaskDoneCallback taskDoneCallback;

    public void setTaskDoneCallback(TaskDoneCallback doneCallback) {
	this.taskDoneCallback = doneCallback;
    }

    public void taskDone(ItemTask item, ErrorState errState) {
        doneProcessTask.taskDone(item, errState);
    }

    /**
     * Unless the segment ended by AppendCancel, every queued item is tallied and the report saved
     * at once; the queue is cleared in both cases.
     */
    void onSegmentEnd(ErrorState doneState) {
        LogUtil.i(TAG, "onSegmentEnd");
        if (ErrorState.AppendCancel != doneState) {
            this.reportInfo.appendSegment();
            
            for (ItemTask item : appendedItemTasks) {
                if (12 != item.state) {
                    this.segmentCnt++;
                }
                if (item.state == 0) {
                    this.normalizedBytes += item.bytesRead;
                }
                // Example: bytesRead 2000 with checkSuc false adds 2000 * 95 / 100 = 1900.
                this.callbackBytes += (item.checkSuc ? item.bytesRead : (item.bytesRead * 95 / 100));
                this.callbackBytesTransfer += item.bytesTransfer;
            }
        }
        appendedItemTasks.clear();

        if (ErrorState.AppendCancel != doneState) {
            Worker.getLoggerInstance().saveIngReport(this.reportInfo);
        }
    }

    /**
     * Tallies a single ended item and removes it from the queue, saving the report after a 3000 ms
     * delay; on AppendCancel nothing is counted.
     */
    void onOneItemEnd(ItemTask item, ErrorState doneState) {
        LogUtil.i(TAG, "onOneItemEnd");
        if (ErrorState.AppendCancel != doneState && null != item) {
            appendedItemTasks.remove(item);
            this.reportInfo.appendOne(item);

            if (12 != item.state) {
                this.segmentCnt++;
            }
            if (item.state == 0) {
                this.normalizedBytes += item.bytesRead;
            }
            this.callbackBytes += (item.checkSuc ? item.bytesRead : (item.bytesRead * 95 / 100));
            this.callbackBytesTransfer += item.bytesTransfer;

            Worker.getLoggerInstance().saveIngReportDelay(this.reportInfo, 3000L);
        }
    }

    private void resetOnAppendCancel() {
        finishCnt.set(0);
        sucCnt.set(0);
        failCnt.set(0);
        segmentCnt = 0;
        this.callbackBytes = this.callbackBytesTransfer = this.normalizedBytes = this.appendedSized = 0L;
        this.reportInfo.resetOnAppendCancel();
        // Reads the elapsed time keyed by the appended queue, the key that appendTaskInner marks.
        TimeRecordUtil.getConsumedMilSec(this.appendedItemTasks);
    }

    void taskDone() {
        // Elapsed time since start() marked this task; a result of zero or less falls back to the
        // TAG mark.
        this.timeConsumed = TimeRecordUtil.getConsumedMilSec(this);
        if (0L >= this.timeConsumed) {
            this.timeConsumed = TimeRecordUtil.getConsumedMilSec(TAG);
        }
        TimeRecordUtil.print(this.base);
        doOnEnd();

        Worker.getLoggerInstance().reportOnEnd(this.reportInfo);

        if (null != this.taskDoneCallback) {
            this.taskDoneCallback.onDone();
        }
    }

    /**
     * Runs only when itemTasks is non-empty, so an append-mode job that began with no items skips
     * cleanup and speed.
     */
    private void doOnEnd() {
        if (null != this.itemTasks && 0 < this.itemTasks.size()) {
            long fileLength = 0L, downloadLength = 0L;
            DownloadClient.clearQueue(this.base);
            NetworkTimeoutRetryUtil.getInstance().recover(true);
            JvmRetryUtil.getInstance().recoverAll();
            for (ItemTask itemTask : this.itemTasks) {
                fileLength += itemTask.bytesTotal;
                downloadLength += itemTask.bytesTransfer;
            }

            float speed = 0;
            if (0L != downloadLength && 0L < this.timeConsumed) {
                // Example: 5,000,000 bytes in 2,000 ms gives 2,500,000 bytes per second; speed
                // stays 0 with no bytes or no elapsed time.
                speed = (float) (downloadLength / (double) this.timeConsumed * 1000); // dl_speed 是按秒计算，所以*1000
            }
            this.speed = speed;
            LogUtil.i(TAG, "Finish Count=" + this.itemTasks.size()
                      + " Bytes=" + fileLength
                      + " Success=" + sucCnt.get()
                      + " DownBytes=" + downloadLength
                      + " DownCost=" + (this.timeConsumed / 1000.0)
                      + " DownSpeed=" + speed);

            HttpDnsModel2.resetFlag();
        }
    }

    /**
     * Breaks the link between the report and this task and drops the report, so didCancel reports
     * true from then on.
     */
    public void clean() {
	this.cleaned = true;
        if (null != this.reportInfo) {
            this.reportInfo.groupTask = null;
            this.reportInfo = null;
        }
	if (null != this.itemTasks) {
	    this.itemTasks.clear();
	}
    }

    public void appSwitch() {
        if (null != this.reportInfo) {
            this.reportInfo.app_switch = 1;

            // Saved at once, whereas networkSwitch only sets its flag and leaves it for the next
            // report save.
            Worker.getLoggerInstance().saveIngReport(this.reportInfo);
        }
    }

    public void networkSwitch() {
        if (null != this.reportInfo) {
            this.reportInfo.network_switch = 1;
        }
    }
}
