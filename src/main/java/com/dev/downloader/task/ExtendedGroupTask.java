/*
 * Runs one large download job as a series of batches, replacing the item tasks after each batch
 * finishes. getProcessedJsonObject splits the job JSON once through GroupTaskFactory.splitIfNeed
 * and returns the batch at childIndex. taskDone moves to the next batch: it adds the finished
 * batch's byte counters to the running totals, builds item tasks for the next batch and sends each
 * through startHead, calling taskContinue once every one has reported. For batches after the
 * first, taskContinueAfterCheck skips the parent's path and starts the new items directly.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.MultiRangeClientMerger3;
import com.dev.downloader.utils.PlMirrorDistribution5;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * GroupTask that processes a large download list in consecutive batches
 */
public class ExtendedGroupTask extends GroupTask {

    /**
     * index of the batch currently being processed
     */
    private int childIndex = 0;
    /**
     * Null until the first getProcessedJsonObject call, then holds every batch in order.
     */
    private JSONObject[] splitedJsonObjects;
    /**
     * Number of batches; stays 0 if splitting throws, so the single fallback batch is then treated
     * as the last one.
     */
    private int totalCnt;

    public ExtendedGroupTask(JSONObject jsonObject, DownloadJobCallback callback) {
        super(jsonObject, callback);
    }

    @Override
    protected StatePlusCallback newCallback() {
        StatePlusCallback callback = super.newCallback();
        callback.callbackAdapter.manuallySetCalculateSize(base.dltSize);
        return callback;
    }

    @Override
    protected JSONObject getProcessedJsonObject(JSONObject jsonObject) {
        // The split happens only once, which is why taskDone can later pass null and still get the
        // next batch from the cached array.
        if (splitedJsonObjects == null) {
            try {
                splitedJsonObjects = GroupTaskFactory.splitIfNeed(jsonObject);
                totalCnt = splitedJsonObjects.length;
                base.withBatch = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Whatever happened above, a failed or empty split falls back to running the whole
                // object as one batch.
                if (splitedJsonObjects == null) splitedJsonObjects = new JSONObject[]{jsonObject};
            }
        }
        return splitedJsonObjects[childIndex];
    }

    @Override
    protected void taskContinueAfterCheck() {
        // Only the first batch takes the parent's full continuation; later batches rerun merging
        // and mirror distribution on the new items, then start every item whose state is not 12.
        if (childIndex == 0) {
            super.taskContinueAfterCheck();
            return;
        }
        LogUtil.i("ExtendedGroupTask", "taskContinueAfterCheck");
        MultiRangeClientMerger3.process(this);
        PlMirrorDistribution5.distribute(this);
        GlobalOptions.print();
        if (!didCancel()) {
            if (itemTasks != null && itemTasks.size() > 0) {
                for (ItemTask task : itemTasks) {
                    if (12 != task.state) {
                        task.startTask(ramLimit);
                    }
                }
            }
        }
        lcf = null;
    }

    @Override
    protected boolean isGroupTaskProcessDone() {
        // With 3 batches this is true only while childIndex is 2, the last batch.
        return childIndex >= totalCnt - 1;
    }

    @Override
    void taskDone() {
        if (didCancel()) {
            super.taskDone();
            return;
        }
        // Incremented before the test, so childIndex counts finished batches, and reaching
        // totalCnt means none remain.
        childIndex++;
        if (childIndex >= totalCnt) {
            super.taskDone();
        } else {
            for (ItemTask task : itemTasks) {
                if (task.state == 0) normalizedBytes += task.bytesRead;
                // Items that failed checkSuc count at 95 percent, so 1000 bytes read adds 950.
                callbackBytes += task.checkSuc ? task.bytesRead : task.bytesRead * 95L / 100L;
                callbackBytesTransfer += task.bytesTransfer;
            }
            if (reportInfo != null) reportInfo.appendBatch();
            segmentCnt += itemTasks.size();
            try {
                List<DownFile> fileList = DownFile.newInstances(base, getProcessedJsonObject(null));
                LinkedList<ItemTask> taskList = new LinkedList<>();
                if (!fileList.isEmpty()) {
                    for (DownFile downFile : fileList) {
                        ItemTask task = new ItemTask(downFile, this);
                        task.setCallback(stateCallback);
                        task.groupReport = reportInfo;
                        taskList.add(task);
                    }
                }
                // The old list is emptied and replaced before any HEAD starts, so the counter
                // below compares against the new batch's size.
                itemTasks.clear();
                itemTasks = taskList;


                HeadDoneCallback headDone = new HeadDoneCallback() {
                    private final AtomicInteger cnt = new AtomicInteger(0);

                    @Override
                    public void onDone() {
                        if (cnt.incrementAndGet() == itemTasks.size()) {
                            taskContinue();
                        }
                    }
                };
                for (final ItemTask task : itemTasks) {
                    task.startHead(headDone);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != stateCallback) {
                    stateCallback.callbackAdapter.cbFinish(null, ErrorState.JobFailDone);
                }
                super.taskDone();
            }
        }
    }
}
