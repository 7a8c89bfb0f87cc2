/*
 * An item task that copies the multi-range fields of an existing ItemTask and, when acting as
 * Parent, forwards its finishing hooks to each child before running its own. On error a Parent
 * gives up merging: it and every child are reset and restarted as plain tasks, while any other
 * state uses ItemTask's normal error path.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.utils.LogUtil;

public class MultiRangeItemTask extends ItemTask {

    public MultiRangeItemTask(ItemTask oriTask) {
        super(oriTask.downFile, oriTask.groupRef.get());
        this.multiRangeState = oriTask.multiRangeState;
        this.multiRange = oriTask.multiRange;
        this.multiChildTasks = oriTask.multiChildTasks;
        this.groupReport = oriTask.groupReport;
        this.callback = oriTask.callback;
    }

    @Override
    protected void onDealBeforeFinish() {
        if (MultiRangeState.Parent == multiRangeState) {
            // Children are handled first, then the parent's own handling via super.
            for (ItemTask multiTask : multiChildTasks)
                multiTask.onDealBeforeFinish();
        }
        super.onDealBeforeFinish();
    }

    @Override
    public void onFinish() {
        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.i(getClass().getSimpleName(), "onFinish - " + finishState);
            for (ItemTask multiTask : multiChildTasks)
                multiTask.onFinish();
        }
        super.onFinish();
    }

    @Override
    public void onError() {
        if (MultiRangeState.Parent == multiRangeState) {
            LogUtil.w(getClass().getSimpleName(), "onError - " + finishState);
            downFile.setMirrorIndex((short) -1);
            // Clearing the state before restart means a later onError on this task takes the plain
            // super path.
            multiRangeState = MultiRangeState.None;
            downFile.tryDeleteTmp();
            bytes = null;
            restart();
            for (ItemTask multiTask : multiChildTasks) {
                multiTask.downFile.setMirrorIndex((short) 1);
                multiTask.multiRangeState = MultiRangeState.None;
                multiTask.downFile.tryDeleteTmp();
                multiTask.bytes = null;
                multiTask.restart();
            }
            // Dropped only after every child has been reset and restarted.
            multiChildTasks = null;
            //dont set callback = null
        } else {
            super.onError();
        }
    }

    public void print() {
        try {
            if (multiRange != null) {
                // For "100-600" this logs 500; parsing errors are swallowed by the catch below.
                String[] split = multiRange.split("-");
                LogUtil.i("Merger", "size after merge: " + (Long.parseLong(split[1]) - Long.parseLong(split[0])));
            }
        } catch (Throwable ignored) {

        }
    }
}
