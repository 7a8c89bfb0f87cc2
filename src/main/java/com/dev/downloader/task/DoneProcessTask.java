/*
 * Handles the end of one item task in a group: it updates the GroupTask success, failure and
 * finish counters and decides when to report progress and the group result. taskDone picks the
 * append-mode or normal branch from the group's base settings. Both branches compare finishCnt
 * against the number of item tasks plus segmentCnt, and call the callback adapter before telling
 * GroupTask that an item, a segment or the whole job has ended.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.TimeRecordUtil;

public class DoneProcessTask {
    private static final String TAG = "DoneProcessTask";
    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    DoneProcessTask(GroupTask groupTask, GroupTask.StatePlusCallback callback){
        this.groupTask = groupTask;
        this.stateCallback = callback;
    }

    void taskDone(ItemTask task, ErrorState errorState){
        if (groupTask.base.appendmode) appendedTaskDone(task, errorState);
        else normalTaskDone(errorState);
    }

    void appendedTaskDone(ItemTask task, ErrorState errorState){
        // Elapsed time is refreshed on every item end, whatever the error state.
        groupTask.timeConsumed = TimeRecordUtil.getConsumedMilSec(groupTask, false);
        // A full cancel reports JobCancel and ends the group at once, without touching the
        // counters.
        if (ErrorState.Cancel == errorState){
            LogUtil.i(TAG,"Cancel");
            GroupTask.StatePlusCallback callback = stateCallback;
            if (null != callback) {
                callback.callbackAdapter.cbFinish(null, ErrorState.JobCancel);
            }
            groupTask.taskDone();
        } else if (ErrorState.AppendCancel == errorState || ErrorState.Cancel_But_No_Downloading == errorState){
            LogUtil.i(TAG,"this segment cancel");
            //分段取消
            groupTask.onSegmentEnd(errorState);
        } else {
            //既不是主动，也不是分段取消的
            if (ErrorState.Success != errorState ) groupTask.failCnt.incrementAndGet();
            else groupTask.sucCnt.incrementAndGet();

            // The incremented count includes this item. With 4 appended tasks and segmentCnt 2,
            // the sixth finish ends the segment, while earlier finishes only report a single item
            // end.
            if (groupTask.finishCnt.incrementAndGet() >= (groupTask.appendedItemTasks.size() + groupTask.segmentCnt)){
                LogUtil.i(TAG,"this segment finish");
                GroupTask.StatePlusCallback callback = stateCallback;
                if (null != callback){
                    callback.callbackAdapter.cbProgress();
                }
                groupTask.onSegmentEnd(errorState);
            } else {
                groupTask.onOneItemEnd(task, errorState);
            }
        }
    }



    void normalTaskDone(ErrorState errorState){
        // Cancel skips the counters and the completeness check, so it always goes on to the
        // callback and taskDone below.
        if (ErrorState.Cancel == errorState){
            LogUtil.i(TAG,"Cancel");
        } else {
            if (ErrorState.Success != errorState ) groupTask.failCnt.incrementAndGet();
            else groupTask.sucCnt.incrementAndGet();
            //尚未全部完成时不往下处理
            if (groupTask.finishCnt.incrementAndGet() < groupTask.itemTasks.size() + groupTask.segmentCnt){
                return;
            }
        }

        GroupTask.StatePlusCallback callback = stateCallback;
        // Even once all items are counted, the callback fires only if the group reports its
        // processing done or this item did not succeed. taskDone runs either way.
        if (null != callback && (groupTask.isGroupTaskProcessDone() || ErrorState.Success != errorState) ) {//进度回调，组任务未完成之前，不回调
            callback.callbackAdapter.cbProgress();
            if (ErrorState.SpaceNotEnough == errorState){
                //空间不足时不回调结束
            } else {
                //finish apart(下载完成回调),cancel
                if (groupTask.failCnt.get() > 0 || ErrorState.Cancel == errorState) {
                    // A group state of -100 turns a cancel into JobQueueClear and any other state
                    // into JobCancel. Otherwise a single counted failure makes the result
                    // JobFailDone.
                    if (ErrorState.Cancel == errorState){
                        callback.callbackAdapter.cbFinish(null,
                                (-100 != groupTask.state)? ErrorState.JobCancel : ErrorState.JobQueueClear);
                    } else
                        callback.callbackAdapter.cbFinish(null, ErrorState.JobFailDone);
                } else {
                    callback.callbackAdapter.cbFinish(null, ErrorState.JobSucDone);
                }
            }
        }
        groupTask.taskDone();
    }
}
