/*
 * Cancels every item task of a group when an error such as lack of space stops the job, marks each
 * one with that error and reports the group result. The append-mode or normal branch is chosen
 * from the group's base settings. Each branch sets the group state to 12 and does nothing if it is
 * already 12, so the cancel runs only once.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;

public class ExceptionCancelTask {
    private static final String TAG = "ExceptionCancelTask";
    private final GroupTask groupTask;
    private final GroupTask.StatePlusCallback stateCallback;

    ExceptionCancelTask(GroupTask groupTask, GroupTask.StatePlusCallback callback){
        this.groupTask = groupTask;
        this.stateCallback = callback;
    }

    /**
     * state is the result passed to cbFinish; errorState is written into each task's finishState
     * and, in append mode, chooses how the end is reported.
     */
    void cancelForException(ErrorState state, ErrorState errorState){
        if (!groupTask.base.appendmode) normalCancelForException(state, errorState);
        else appendCancelForException(state, errorState);
    }

    void normalCancelForException(ErrorState state, ErrorState errorState) {
        if (groupTask.itemTasks != null && groupTask.itemTasks.size() > 0
                && 12 != groupTask.state ) {//also cancel all job like space not enough and so on.
            groupTask.state = 12;

            // Each task is cancelled and then its finishState is overwritten, so even tasks that
            // had succeeded end up marked with errorState.
            for (ItemTask areaTask : groupTask.itemTasks) {
                areaTask.cancel();
                areaTask.finishState = errorState;
            }
            // Counters are forced to final values: every task not counted as a success is a
            // failure and all are finished. For example, 10 tasks with 7 successes give failCnt 3
            // and finishCnt 10.
            groupTask.failCnt.set(groupTask.itemTasks.size() - groupTask.sucCnt.get());
            groupTask.finishCnt.set(groupTask.itemTasks.size());

            GroupTask.StatePlusCallback callback = stateCallback;
            if (null != callback) {
                callback.callbackAdapter.cbFinish(null, state);
                // taskDone runs only when a callback is present.
                groupTask.taskDone();
            }
        }
    }

    void appendCancelForException(ErrorState state, ErrorState errorState){
        if (12 != groupTask.state) {//also cancel all job like space not enough and so on.

            if (groupTask.appendedItemTasks != null && groupTask.appendedItemTasks.size() > 0){
                groupTask.state = 12;

                // Successes are counted from each task's finishState before it is overwritten, and
                // failures are added to failCnt rather than set.
                int sucCnt = 0;
                for (ItemTask subTask : groupTask.appendedItemTasks) {
                    if (ErrorState.Success == subTask.finishState) sucCnt++;
                    subTask.cancel();
                    subTask.finishState = errorState;
                }
                groupTask.failCnt.addAndGet( (groupTask.appendedItemTasks.size() - sucCnt) );
            }

            GroupTask.StatePlusCallback callback = stateCallback;
            if (null != callback){
                // Only SpaceNotEnough ends the whole group. LinkError ends just the current
                // segment with AppendCancelForNetwork, and any other error state reports nothing.
                switch (errorState){
                    case SpaceNotEnough:
                        callback.callbackAdapter.cbFinish(null, state);
                        groupTask.taskDone();
                        break;
                    case LinkError:
                        callback.callbackAdapter.cbFinish(null, ErrorState.AppendCancelForNetwork);
                        groupTask.onSegmentEnd(ErrorState.AppendCancelForNetwork);
                        break;
                }
            }
        }
    }

}
