/*
 * A parent task standing in for an array of child tasks. It mirrors the first child's byte counts
 * and check result into itself for progress and finish reporting. In Parent state, pre-finish and
 * finish are passed to every child. On error it switches mirror and drops Parent state and temp
 * data. It then wraps the original callback so the first child's results update this task,
 * finishes the children that already succeeded and restarts the rest.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;

public class EdgeComboItemTask extends ItemTask {

    /**
     * Starts in Parent state and reuses the given task's callback and report, but is built on the
     * passed DownFile rather than that task's one.
     */
    public EdgeComboItemTask(ItemTask task, DownFile downFile, ItemTask[] multiChildTasks) {
        super(downFile,task.groupRef.get());

        this.multiRangeState = MultiRangeState.Parent;

        this.setCallback(task.callback);
        this.groupReport = task.groupReport;

        this.multiChildTasks = multiChildTasks;
    }

    @Override
    protected void onDealBeforeFinish() {
        // Unlike the base class, no base pre-finish runs for the parent itself.
        if (MultiRangeState.Parent == this.multiRangeState){
            for(ItemTask childTask : this.multiChildTasks)
                childTask.onDealBeforeFinish();
        }
    }

    @Override
    public void onFinish(){
        // Only the first child's counters are copied, after that child's onFinish, so the parent
        // reports one child's figures rather than a sum. Outside Parent state nothing happens
        // here, not even the base finish.
        if (MultiRangeState.Parent == this.multiRangeState){
            LogUtil.i(getClass().getSimpleName(), "onFinish - " + this.finishState);
            boolean first = true;
            for(ItemTask childTask : this.multiChildTasks){
                childTask.onFinish();
                if(first){
                    this.bytesRead = childTask.bytesRead;
                    this.bytesTotal = childTask.bytesTotal;
                    this.bytesTransfer = childTask.bytesTransfer;
                    this.checkSuc = childTask.checkSuc;
                }
                first = false;
            }
        }
    }

    @Override
    public void onProgress(){
        if (MultiRangeState.Parent == this.multiRangeState){
            // Reads index 0 directly, so the array must hold at least one element in Parent state;
            // a null first entry keeps the previous counters.
            ItemTask childTask = this.multiChildTasks[0];
            if(childTask != null){
                bytesRead = childTask.bytesRead;
                bytesTotal = childTask.bytesTotal;
                bytesTransfer = childTask.bytesTransfer;
            }
        }
        super.onProgress();
    }

    @Override
    public void onError() {
        String logTag = getClass().getSimpleName();
        if (MultiRangeState.Parent == this.multiRangeState){
            LogUtil.w(logTag, "onError - "+ this.finishState);
            ConfigModel3 config = downFile.base.config;
            // Children still on the original mirror are moved off it further down; a null config
            // sets the index to -1.
            short orgMirrorIdx = this.downFile.getMirrorIndex();
            downFile.setMirrorIndex( (null == config) ?
                    (short) -1 : config.changeIndex(downFile.targeturl, orgMirrorIdx, downFile.mirrorBit));
            this.multiRangeState = MultiRangeState.None;

            // The parent's temp file and bytesRead are reset before the children are driven again.
            downFile.tryDeleteTmp();
            this.bytesRead = 0;
            // The original callback is captured because the first child's callback is replaced.
            // The wrapper's onFinish copies bytesRead, bytesTransfer, state and checkSuc; its
            // onError copies all but checkSuc.
            final StateCallback originCb = this.callback;
            //首个子任务的回调同步状态到本任务后再转发给原回调
            StateCallback tmpCb = new StateCallback() {
                public void onProgress() {
                    originCb.onProgress();
                }

                public void onFinish(ItemTask task) {
                    bytesRead = task.bytesRead;
                    bytesTransfer = task.bytesTransfer;
                    state = task.state;
                    checkSuc = task.checkSuc;
                    originCb.onFinish(task);
                }

                public void onError(ItemTask task, ErrorState errorState) {
                    bytesRead = task.bytesRead;
                    bytesTransfer = task.bytesTransfer;
                    state = task.state;
                    originCb.onError(task, errorState);
                }

                public void onJobStart() {
                    originCb.onJobStart();
                }

                public void onNetworkLost() {
                    originCb.onNetworkLost();
                }

                public void onDownloadRetry(short delay) {
                    originCb.onDownloadRetry(delay);
                }

                public void onSpaceNotEnough() {
                    originCb.onSpaceNotEnough();
                }

                public void onLocalCheck() {
                    originCb.onLocalCheck();
                }

                public void onRequestStart() {
                    originCb.onRequestStart();
                }

                public void onOtherStateCallback(ItemTask task, ErrorState errorState) {
                    originCb.onOtherStateCallback(task, errorState);
                }
            };

            int i = 0;
            for(ItemTask childTask : multiChildTasks){
                // Only the first child gets the wrapper, matching onProgress and onFinish, which
                // also read only the first child.
                if (0 == i)  childTask.setCallback(tmpCb);
                i++;
                // Here successful children are finished whatever the merge-file-block mode.
                if (ErrorState.Success == childTask.finishState ) {
                    childTask.onFinish();
                } else {
                    if (orgMirrorIdx == childTask.downFile.getMirrorIndex())
                        childTask.downFile.setMirrorIndex( (null == config) ?
                                (short) -1 : config.changeIndex(childTask.downFile.targeturl, orgMirrorIdx, childTask.downFile.mirrorBit));
                    childTask.prepareTask();//restart前记得调用prepareTask
                    // Failed children leave Parent state as well and get their temp file removed
                    // before restarting.
                    childTask.multiRangeState = MultiRangeState.None;

                    childTask.downFile.tryDeleteTmp();
                    childTask.restart();
                }
            }
        } else {
            // Reached once Parent state has been left, for example on a second error after the
            // first one cleared it.
            LogUtil.e(logTag, "this will not call !!!");
            super.onError();
        }
    }
}
