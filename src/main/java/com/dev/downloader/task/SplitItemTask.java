/*
 * Breaks one ItemTask into repartNum SplitItemTask parts that share the parent's group, its group
 * report and one StateCallback. That callback sums the parts' byte counters from task.tasks into
 * the parent and forwards progress. When the last part finishes, it merges the parts with
 * MergeSplitsIo, checks the result with the IoFactory file IO and passes the parent to Worker as
 * finished, retried or failed. The first part error cancels the other parts, deletes every part's
 * temp file and raises one error on the parent.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.io.MergeSplitsIo;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitItemTask extends ItemTask {
    private static final String TAG = SplitItemTask.class.getSimpleName();

    /**
     * The loop below indexes the split files up to repartNum - 1, so downFile.split must return at
     * least repartNum parts.
     */
    public static SplitItemTask[] split(final ItemTask task, int repartNum, long partSize) {
        final SplitItemTask[] splitTasks = new SplitItemTask[repartNum];
        final DownFile[] splitDownFile = task.downFile.split(repartNum, partSize);
        LogUtil.i(TAG, task.downFile + " splited to " + Arrays.toString(splitDownFile));
        final StateCallback innerCb = new StateCallback() {
            private final AtomicBoolean didOnErrorOnce = new AtomicBoolean(false);// 保证onError只回调一次

            // Scratch totals that calculate resets on every call rather than accumulating across
            // calls.
            private long localSize;
            private long localTransfer;

            // Sums the counters of every part, for example parts that have read 100 and 250 bytes
            // give 350.
            private void calculate() {
                localSize = 0;
                localTransfer = 0;
                for (SplitItemTask itemTask : task.tasks) {
                    localSize += itemTask.bytesRead;
                    localTransfer += itemTask.bytesTransfer;
                }
            }

            @Override
            public void onLocalCheck() {
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onJobStart() {

            }

            // Progress is aggregated only when the parent has a callback. A non-positive parent
            // total is filled from the parts' totals, for example 400 + 600 = 1000, and once
            // positive it is kept.
            @Override
            public void onProgress() {
                if (null != task.callback) {
                    calculate();
                    task.bytesRead = localSize;
                    task.bytesTransfer = localTransfer;
                    if (0 >= task.bytesTotal) {
                        long total = 0;
                        for (SplitItemTask itemTask : task.tasks)
                            total += itemTask.bytesTotal;
                        task.bytesTotal = total;
                    }
                    task.callback.onProgress();
                }
            }

            @Override
            public void onFinish(ItemTask itemTask) {
                // The parent ends up with the httpCode of whichever part finishes last.
                task.httpCode = itemTask.httpCode;
                calculate();
                task.bytesRead = localSize;
                task.bytesTransfer = localTransfer;
                // Only the finish that brings the counter up to the number of parts runs the
                // merge, for example the 4th onFinish when there are 4 parts.
                if (task.tasksCnt.incrementAndGet() == task.tasks.length) {
                    long beginMs = System.currentTimeMillis();
                    task.finishState = new MergeSplitsIo(task).process();
                    long mergeEndMs = System.currentTimeMillis();
                    // Integer division truncates, so a merge of 1.9 s logs as 0s.
                    LogUtil.i(TAG, "merge consumed " + (mergeEndMs - beginMs) / 1000 + "s");
                    // The file check runs only after a successful merge; otherwise the merge's
                    // error state is kept.
                    if (ErrorState.Success == task.finishState)
                        task.finishState = IoFactory.newDownFileIo(task).process();
                    long hashEndMs = System.currentTimeMillis();
                    LogUtil.i(TAG, "hash consumed " + (hashEndMs - mergeEndMs) / 1000 + "s");
                    if (task.finishState == ErrorState.Success) {
                        task.onDealBeforeFinish();
                        Worker.getWorkerInstance().onFinish(task);
                    } else if (task.finishState == ErrorState.HashError || task.finishState == ErrorState.SizeError) {
                        // Hash or size errors under retrymode 2 go straight to error, even when
                        // the file has a retry mode.
                        if (2 == task.downFile.base.retrymode)
                            Worker.getWorkerInstance().onError(task);
                        else if (DownloadTypeUtil.hasRetryMode(task.downFile)) {
                            task.tasks = null;
                            Worker.getWorkerInstance().modeRetry(task, false);
                        } else
                            Worker.getWorkerInstance().onError(task);
                    } else if (DownloadTypeUtil.hasRetryMode(task.downFile)) {
                        task.tasks = null;
                        Worker.getWorkerInstance().modeRetry(task, false);
                    } else
                        Worker.getWorkerInstance().onError(task);
                }
            }

            @Override
            public void onError(ItemTask itemTask, ErrorState errorState) {
                // The totals are refreshed on every error, including repeats, so the parent's
                // counters stay current.
                calculate();
                task.bytesRead = localSize;
                task.bytesTransfer = localTransfer;
                // Only the first error acts: it cancels every other part and deletes every part's
                // temp file, including the failing part's own. The parent then takes that part's
                // httpCode and errorState. Later errors are only logged.
                if (!didOnErrorOnce.getAndSet(true)) {
                    for (SplitItemTask splitItemTask : task.tasks) {
                        if (splitItemTask != itemTask) splitItemTask.cancel();
                        splitItemTask.downFile.tryDeleteTmp();
                    }
                    task.httpCode = itemTask.httpCode;
                    task.state = 100;
                    task.finishState = errorState;
                    task.onError();
                } else {
                    LogUtil.i(TAG, "only one split item error should callback");
                }
            }

            @Override
            public void onNetworkLost() {
                // Forwarding is skipped when the parent has no callback or its state is 12.
                if (null != task.callback && 12 != task.state) task.callback.onNetworkLost();
            }

            @Override
            public void onDownloadRetry(short retryTimes) {
                if (null != task.callback && 12 != task.state)
                    task.callback.onDownloadRetry(retryTimes);
            }

            @Override
            public void onSpaceNotEnough() {
                if (null != task.callback && 12 != task.state)
                    task.callback.onSpaceNotEnough();
            }

            @Override
            public void onOtherStateCallback(ItemTask t, ErrorState err) {
                if (null != task.callback && 12 != task.state)
                    task.callback.onOtherStateCallback(t, err);
            }
        };
        for (int i = 0; i < repartNum; i++) {
            // Each part is bound to the parent's current group and shares the parent's group
            // report and the single callback above.
            splitTasks[i] = new SplitItemTask(splitDownFile[i], task.groupRef.get());
            splitTasks[i].setCallback(innerCb);
            splitTasks[i].groupReport = task.groupReport;
        }
        return splitTasks;
    }

    public SplitItemTask(DownFile splitDownFile, GroupTask groupTask) {
        super(splitDownFile, groupTask);
    }
}
