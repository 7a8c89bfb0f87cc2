/*
 * Turns download state events from worker tasks into JSON payloads for a DownloadJobCallback, and
 * rate-limits progress and network-lost reports by time. Progress comes from the bound GroupTask's
 * item tasks: toCalculateSize fixes the total, getCallbackBytes sums bytes read, and cbProgress
 * adds speed and cost before calling onProgress. Item and job finishes go through
 * cbFinish(ItemTask, ErrorState). That method may pass an item to FinishedTaskMerger or
 * TiesTaskMerger instead of reporting it, and merged batches come back through the JSONArray
 * overloads. onFinish and onError report first and only then call taskDone on the group.
 */
package com.dev.downloader.adapter;

import android.text.TextUtils;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.plugin.NotificationProgress;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理回调
 */

public class CallbackAdapter implements StateCallback {

    private static final String TAG = CallbackAdapter.class.getSimpleName();

    // 外层回调间隔，联合状态+进度
    private static final long DEFAULT_PROGRESS_INTERVAL = 500L;
    /**
     * Minimum gap in milliseconds between two network-lost callbacks.
     */
    private static final long DEFAULT_NL_INTERVAL = 5000L;

    /**
     * Effective progress interval, never below 500 ms, used both here and by the notification
     * plugin.
     */
    private final long progressInterval;
    /**
     * Read by FinishedTaskMerger to decide when a buffered batch is flushed; zero or negative
     * disables the time check.
     */
    public final int callbackFinishInterval;
    public final int callbackFinishCount;
    /**
     * When true, successful item finishes are dropped in cbFinish instead of being reported one by
     * one.
     */
    private final boolean callbackFinishFilter;

    public DownloadJobCallback callback;
    /**
     * One object reused by every progress callback; append overwrites the same keys, so the
     * callback always receives this same instance.
     */
    private final JSONObject pgObject;
    /**
     * Time of the last progress callback; zero means none yet, so the first onProgress only starts
     * the clock.
     */
    private long prePgTime = 0L;
    /**
     * Kept as a running maximum so the reported cost and average speed never go backwards.
     */
    private long consumedMillis = 0L;

    /** 任务进度计算 */
    private long calculatedSize = 0L;
    /**
     * Stays true while any item's total is unknown (zero or less), so the sum is redone on the
     * next call.
     */
    private boolean shouldCalculatedSize = true;
    /**
     * Byte count and time of the previous progress callback, used to derive netspeed as a rate
     * since that callback.
     */
    private long preCallbackBytesTransfer = 0L;
    private long preCallbackTimeTransfer = 0L;
    /**
     * Highest progress reported so far; outside append mode each new value is clamped to it so
     * progress never decreases.
     */
    private double preProgress = 0d;


    public GroupTask task;  //绑定一个task
    /**
     * Static, so the network-lost throttle is shared by every adapter instance, not kept per job.
     */
    private static long preNlTime = 0L;
    /**
     * These two flags make the retry and space-not-enough states reach the callback at most once
     * per adapter.
     */
    private boolean didRetryCallback = false;
    private boolean didSneCallback = false;

    private final boolean useGroupCallback;
    /**
     * Only created when useGroupCallback is set, and cbFinish only uses it under that same
     * condition.
     */
    private FinishedTaskMerger finishedTaskMerger;
    /**
     * Only created in mergefileblock mode or in RAM plus merge mode; cbFinish routes items here
     * only within those modes.
     */
    private TiesTaskMerger tiesTaskMerger;

    private final NotificationProgress npPlugin; // 通知栏进度条
    private final boolean shouldDoNotification;

    //CallbackAdapter:绑定一个task
    public CallbackAdapter(GroupTask task, DownloadJobCallback callback) {
        this.callback = callback;
        this.task = task;
        this.pgObject = new JSONObject();
        // Example: callbackInterval 200 gives 500 and writes 500 back; 0 gives 500 but leaves the
        // base at 0; -1 stays -1 in the base, so onProgress returns at once.
        this.progressInterval = Math.max(task.base.callbackInterval, DEFAULT_PROGRESS_INTERVAL);
        if(task.base.callbackInterval>0 && progressInterval!=task.base.callbackInterval) task.base.callbackInterval = (int)progressInterval;
        this.callbackFinishFilter = task.base.callbackFinishFilter;
        this.callbackFinishInterval = task.base.callbackFinishInterval;
        this.callbackFinishCount = task.base.callbackFinishCount;

        useGroupCallback = task.base.useGroupCallback();
        if(useGroupCallback){
            finishedTaskMerger = new FinishedTaskMerger(this);
        }

        if(task.base.mergefileblock || (task.base.rammode && task.base.mergemode)){
            tiesTaskMerger = new TiesTaskMerger(this);
        }

        // The notification id is the client in compact mode and the orbit id otherwise; a
        // non-empty targetNotificationId overrides both.
        String idStr = task.base.compactNotification? task.base.client : task.orbitId.value();
        idStr = TextUtils.isEmpty(task.base.targetNotificationId)? idStr : task.base.targetNotificationId;
        npPlugin = new NotificationProgress(idStr, progressInterval,!task.base.notificationOff,task.base.notificationSpeedMode);
        shouldDoNotification = npPlugin.ready() && !task.base.notificationOff;
    }

    //进度回调
    @Override
    public void onProgress() {
        // A negative interval turns progress reporting off completely.
        if (task.base.callbackInterval < 0) return;
        long curTime = System.currentTimeMillis();
        if (0L == prePgTime) {
            prePgTime = curTime;
        }
        // 超过回调间隔才回调一次
        if (curTime - prePgTime > progressInterval) {
            cbProgress();
            prePgTime = curTime;
        }
    }

    //任务结束回调
    @Override
    public void onFinish(ItemTask task) {
        // Sends a progress update (still subject to the interval) ahead of the finish payload, and
        // taskDone runs only after the item has been reported.
        onProgress();
        //下载完成后外层是否要回调
        this.cbFinish(task, ErrorState.Success);
        this.task.taskDone(task,ErrorState.Success);
    }

    @Override
    public void onError(ItemTask task,ErrorState error) {
        onProgress();
        //下载完成后外层是否要回调
        this.cbFinish(task, error);
        this.task.taskDone(task, error);
    }

    @Override
    public void onJobStart() {
        if(callback != null){
            // Passing a null item takes the job-level branch of cbFinish, which also flushes any
            // grouped items still waiting.
            cbFinish(null, ErrorState.JobStart);
        }
    }

    @Override
    public void onLocalCheck() {
        if(callback != null){
            cbFinish(null,ErrorState.LocalCheck);
        }
    }

    @Override
    public void onRequestStart(){
        if(callback != null){
            cbFinish(null,ErrorState.JobRequestStart);
        }
    }

    @Override
    public void onNetworkLost() {
        if(callback != null){
            // 限制断网回调的频率
            long ts = System.currentTimeMillis();
            // Example: a second lost event 3 s after the last one from any adapter is dropped; one
            // 6 s after it is reported.
            if(ts-preNlTime>DEFAULT_NL_INTERVAL){
                cbFinish(null,ErrorState.NetworkLost);
                preNlTime = ts;
            }
        }
        // The flag is set even when the callback is null or the report was throttled.
        this.task.reportInfo.network_lost = 1;
    }

    @Override
    public void onSpaceNotEnough() {
        if(callback != null && !didSneCallback){
            cbFinish(null,ErrorState.SpaceNotEnoughForJob);
            didSneCallback = true;
        }
    }

    @Override
    public void onDownloadRetry(short paramShort) {
        // 只回调一次重试状态
        if(callback != null && !didRetryCallback){
            cbFinish(null,ErrorState.DownloadRetry);
            didRetryCallback = true;
        }
    }

    //其他任务状态
    @Override
    public void onOtherStateCallback(ItemTask task,ErrorState state) {
        if(callback != null){
            cbFinish(task,state);
        }
    }

    /**
     * Null items and items with a zero total are skipped. Items whose check has not succeeded
     * count only 95% of bytes read (1000 read gives 950), so the last 5% waits for the check; the
     * group's carried callbackBytes is then added.
     */
    public long getCallbackBytes() {
        long bytes = 0L;
        Collection<ItemTask> itemTasks = task.base.appendmode ? task.appendedItemTasks : task.itemTasks;
        for (ItemTask itemTask : itemTasks) {
            // 当前下载的进度
            if (null == itemTask || 0L == itemTask.bytesTotal) continue;
            bytes += itemTask.checkSuc ? itemTask.bytesRead : itemTask.bytesRead * 95L / 100L;
        }
        bytes += task.callbackBytes;
        return bytes;
    }

    /**
     * Sums per-item transferred bytes plus the group's carried total; cbProgress turns this into
     * netspeed.
     */
    public long getCallbackBytesTransfer() {
        long bytesTransfer = 0L;
        Collection<ItemTask> itemTasks = task.base.appendmode ? task.appendedItemTasks : task.itemTasks;
        for (ItemTask itemTask : itemTasks) {
            // 当前下载的进度
            bytesTransfer+=itemTask.bytesTransfer;
        }
        bytesTransfer += task.callbackBytesTransfer;
        return bytesTransfer;
    }

    /**
     * Counts bytesRead only for items whose state is 0, plus the group's normalizedBytes; it is
     * the bytes value of the job-success payload.
     */
    public long getNormalizedBytes(){
        long vaild_size = 0l;
        Collection<ItemTask> itemTasks = task.base.appendmode ? task.appendedItemTasks : task.itemTasks;
        for (ItemTask itemTask : itemTasks) {
            if(itemTask.state == 0){
                vaild_size+=itemTask.bytesRead;
            }
        }
        vaild_size += task.normalizedBytes;
        return vaild_size;
    }



    /**
     * Fixes the total and stops recalculation in non-append mode; in append mode toCalculateSize
     * still overwrites it with appendedSized.
     */
    public void manuallySetCalculateSize(long sz){
        this.shouldCalculatedSize = false;
        this.calculatedSize = sz;
    }

    private void toCalculateSize() {
        if (task.base.appendmode) {
            calculatedSize = task.appendedSized;
        } else {
            // Example: totals 100, 0 and 200 give calculatedSize 300 and keep shouldCalculatedSize
            // true, so the next call sums again; once all are known the sum is frozen. An empty
            // list leaves the value unchanged.
            if (0L == calculatedSize || shouldCalculatedSize) {
                if (null != task.itemTasks && task.itemTasks.size() > 0) {
                    long sized = 0L;
                    boolean isSet = false;
                    for (ItemTask itemTask : task.itemTasks) {
                        if(0L >= itemTask.bytesTotal){
                            isSet = true;
                        }else{
                            sized += itemTask.bytesTotal;
                        }
                    }
                    shouldCalculatedSize = isSet;
                    calculatedSize = sized;
                }
            }
        }
    }

    /**
     * Returns zero unless both bytes and the total are positive. Example: 450 of 1000 gives 0.45;
     * if a later call computes 0.40 because the total grew, 0.45 is reported again outside append
     * mode.
     */
    private double getProgress(long bytes) {
        double pg = 0.0;
        if(0L < bytes && 0L < calculatedSize){
            pg = bytes * 1d / calculatedSize;
            pg = Untitles.get4(pg);
            if (!task.base.appendmode) {
                pg = Math.max(preProgress, pg);
                preProgress = pg;
            }
        }
        return pg;
    }
    /**
     * 任务进度回调
     */

    public void cbProgress() {
        if (null == callback) return; // 用户未设置回调则直接返回
        toCalculateSize();
        long bytes = getCallbackBytes();
        long bytesTransfer = getCallbackBytesTransfer();

        consumedMillis = Math.max(consumedMillis, TimeRecordUtil.getConsumedMilSec(task.base,false));

        double pg = getProgress(bytes);

        long speed = 0L;
        // Average speed over the whole job, e.g. 2,000,000 bytes over 4000 ms gives 500,000 bytes
        // per second.
        if (0L < bytes && 0L != consumedMillis) {
            speed = bytes * 1000L / consumedMillis;
        }
        long netSpeed = 0L;
        // Rate since the previous callback, e.g. 1,000,000 to 1,600,000 bytes over 500 ms gives
        // 1,200,000 per second. The first callback only records a baseline and reports 0, and the
        // minimum of 1 ms prevents division by zero.
        if (0L < bytesTransfer) {
            long atime = System.currentTimeMillis();
            long elapsedTime = Math.max(1L, atime - preCallbackTimeTransfer);
            if (0L != preCallbackTimeTransfer) {
                netSpeed = (bytesTransfer - preCallbackBytesTransfer) * 1000L / elapsedTime;
            }
            preCallbackTimeTransfer = atime;
            preCallbackBytesTransfer = bytesTransfer;
        }
        // Converts consumed milliseconds to seconds for the cost field.
        float cost = (float) consumedMillis / 1000;
        // 构建回调数据
        append(pgObject, "downloadid", task.base.downloadid,
                        "orbitid", task.orbitId.value(),
                        "progress",pg,
                        "size",calculatedSize,
                        "bytes",bytes,
                        "speed",speed,
                        "netspeed",netSpeed,
                        "cost", Untitles.get2(cost));
        // 外层进度回调
        LogUtil.i(TAG,"onProgress - " + pgObject);
        callback.onProgress(pgObject);

        if(shouldDoNotification){
            npPlugin.update(bytes,calculatedSize);
        }
    }

    /**
     * 合并后的任务结束回调
     * @param json
     * @param tasks
     * @param code
     * @param httpCode
     * @param filesize
     * @param stat
     * @param count
     * @param failed
     */
    public void cbFinish(JSONObject json,JSONArray tasks,short code,short httpCode,long filesize,boolean stat,int count,int failed){
        // Builds the task-type payload for a merged batch: bytes is the caller's byte total and
        // item details are in tasks, so the per-file fields are left empty.
        append(json,"downloadid",task.base.downloadid,
                "orbitid", task.orbitId.value(),
                "code",(int)code,
                "httpcode",(int)httpCode,
                "size",this.calculatedSize,
                "bytes",filesize,
                "via","",
                "finished",stat,
                "type","task",
                "filename","",
                "filepath","",
                "error","",
                "count",count,
                "failed",failed,
                "tasks",tasks);
        // filesize defaults to -1 unless the caller has already set it, as concludeRam does for
        // RAM downloads.
        if (!json.has("filesize")) append(json,"filesize",-1);
        // Exceptions thrown by the callback are swallowed, so FinishedTaskMerger.conclude still
        // clears its list afterwards.
        try{
            LogUtil.i(TAG,"onFinish - " + json);
            callback.onFinish(json);
        }catch (Throwable throwable){

        }
    }


    public void cbFinish(JSONArray tasks,short code,short httpCode,long filesize,boolean stat,int count,int failed){
        cbFinish(new JSONObject(),tasks,code,httpCode,filesize,stat,count,failed);
    }
    /**
     * A non-null item is reported directly or passed to a merger; a null item reports a job-level
     * state.
     */
    public void cbFinish(ItemTask task,ErrorState error){
        //外层未设置回调则直接返回
        if (null == callback) return;
        this.toCalculateSize();
        if(task != null){
            boolean stat = (ErrorState.Success == error) ? true : false;
            //成功且开启过滤时，不把单个task发送到回调
            if(stat && callbackFinishFilter) return;
            boolean onRam = task.downFile.base.rammode;
            boolean onEcc = task.downFile.base.mergefileblock;
            // Java precedence makes this (multi-range and mergefileblock) or group callback; in
            // file mode either case reports 0 bytes, otherwise the current getCallbackBytes.
            long bytes = !onRam && (MultiRangeState.None != task.multiRangeState && onEcc || useGroupCallback) ? 0L : getCallbackBytes();
            // In RAM merge mode a single-range item goes straight out as a one-item batch, and a
            // multi-range item goes to the ties merger when mergefileblock is on. In file mode
            // multi-range mergefileblock items go to the ties merger, otherwise group callbacks
            // queue the item; any other case falls through to a direct report.
            if(onRam){
                if (task.downFile.base.mergemode){
                    if(MultiRangeState.None == task.multiRangeState){
                        FinishedTaskMerger.concludeRam(this, task, bytes);
                        return;
                    }else if(onEcc){
                        tiesTaskMerger.processRam(task);
                        return;
                    }
                }
            }else{
                if (MultiRangeState.None != task.multiRangeState && task.downFile.base.mergefileblock){
                    tiesTaskMerger.processFile(task);
                    return;
                }else if(useGroupCallback){
                    //put to merger list
                    finishedTaskMerger.append(task);
                    return;
                }
            }

            JSONObject jsonCallback = new JSONObject();
            long fsz = -1;
            String desc = "";
            // On failure filesize is -1 and the error text is the state's desc, or its enum name
            // when desc is empty.
            if(ErrorState.Success != error){
                fsz = -1;
                desc = TextUtils.isEmpty(error.desc) ? error.name() : error.desc;
            }else{
                fsz = task.downFile.fmFileLength();
            }
            //本地文件对应的实际大小
            fsz = (fsz<0L && task.downFile.size()>=0L) ? task.downFile.size() : fsz;
            append(jsonCallback,
                    "downloadid",this.task.base.downloadid,
                    "orbitid",this.task.orbitId.value(),
                    "code",(int)error.code,
                    "httpcode",(int)task.httpCode,
                    "size",this.calculatedSize,
                    "bytes",bytes,
                    "filesize",fsz,
                    "filename",task.downFile.filepath,
                    "filepath",task.downFile.filepathOrigin,
                    "via",task.via.value,
                    "finished",stat,
                    "type","task",
                    "error",desc,
                    "count",-1,
                    "failed",-1);
            try {
                // RAM payloads carry the downloaded bytes, and filesize is their length (or the
                // file size), with -1 when not positive. task.bytes is cleared afterwards so the
                // item no longer holds the buffer.
                if(onRam) {
                    jsonCallback.putOpt("filebytes", task.bytes);
                    long rsz = task.bytes != null ? task.bytes.length : task.downFile.size();
                    rsz = rsz <= 0 ? -1 : rsz;
                    jsonCallback.putOpt("filesize", rsz);
                    task.bytes = null;
                    LogUtil.i(TAG, "onFinish - " + jsonCallback);
                    callback.onFinish(jsonCallback);
                }else{
                    LogUtil.i(TAG,"onFinish - " + jsonCallback);
                    callback.onFinish(jsonCallback);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            // Grouped items still waiting are flushed first, so their batch reaches the callback
            // before the job state.
            if(null != finishedTaskMerger) finishedTaskMerger.conclude();
            JSONObject jsonCallback = new JSONObject();
            // Compares by fn, ignoring case; only job success reports real size, bytes, count and
            // failed counts, and every other state sends -1.
            if(!ErrorState.JobSucDone.fn.equalsIgnoreCase(error.fn)){
                append(jsonCallback,
                        "size", -1L,
                        "bytes", -1L,
                        "count", -1,
                        "failed", -1);
            }else{
                long bytes = this.getNormalizedBytes();
                append(jsonCallback,"size", this.calculatedSize, "bytes", bytes,"count", this.task.itemTasks.size(), "failed", this.task.failCnt.get());
                if(shouldDoNotification) npPlugin.finish(error == ErrorState.JobSucDone);
            }
            append(jsonCallback,
                    "downloadid", this.task.base.downloadid,
                    "orbitid", this.task.orbitId.value(),
                    "code", (int)error.code,
                    "httpcode", HttpCodeConst.Extras.None.code,
                    "filesize", -1L,
                    "filename", error.fn,
                    "filepath", error.fn,
                    "finished", ErrorState.JobSucDone!=error ? false : true,
                    "type", "job",
                    "error", TextUtils.isEmpty(this.task.error) ? error.desc : this.task.error);

            if(this.task.reportInfo != null){
                this.task.reportInfo.status = error.code;
            }

            try {
                LogUtil.i(TAG,"onFinish - " + jsonCallback);
                this.callback.onFinish(jsonCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * Builds one batch entry from the item's finishState using the same rules as a direct report.
     * filesize falls back to the file size when the length is zero or less and the size is
     * positive, then to the byte-array length for RAM items. Unlike a direct report this does not
     * clear task.bytes, and an exception leaves a partly filled object.
     */
    public JSONObject newTaskJson(ItemTask task) {
        JSONObject json = new JSONObject();
        try {
            long fsz = -1;
            String desc = "";
            ErrorState error = task.finishState;
            boolean stat = ErrorState.Success == error ? true : false;
            if(ErrorState.Success != error){
                fsz = -1;
                desc = TextUtils.isEmpty(error.desc) ? error.name() : error.desc;
            }else{
                fsz = task.downFile.fmFileLength();
            }
            fsz = (fsz<=0 && task.downFile.size()>0) ? task.downFile.size() : fsz;
            //ram模式下，filesize等于filebytes的字节长度
            if(fsz<=0 && null!=task.bytes && task.bytes.length>0){
                fsz = task.bytes.length;
            }

            append(json,
                    "code", (int)error.code,
                    "httpcode", (int)task.httpCode,
                    "filename",task.downFile.filepath,
                    "filepath",task.downFile.filepathOrigin,
                    //filesize for the saved file
                    "filesize",fsz,
                    "offset",0,
                    "via",task.via.value,
                    "finished", stat,
                    "error", desc);

        }catch (Exception e){

        }
        return json;
    }



    /**
     * Takes alternating key and value arguments; a trailing key with no value is ignored, and an
     * exception from put silently skips the remaining pairs.
     */
    private void append(JSONObject json, Object... kv) {
        try {
            int len = kv.length;
            for (int i = 0; i < len - 1; i += 2) {
                json.put(String.valueOf(kv[i]), kv[i + 1]);
            }
        } catch (Exception e) {

        }
    }
}
