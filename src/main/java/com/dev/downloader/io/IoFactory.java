/*
 * Picks both the response reader and the finished-file checker for a task using the same decision
 * order. Parent tasks of a multi-range group get the class that matches their task subtype. Other
 * tasks are routed by in-memory mode, then list type, then breakpoint resume or split status. A
 * task that matches nothing falls back to RandomResponseIo or NormalFileIo.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.DownloadTypeUtil;

public class IoFactory {

    public static AbstractResponseIo newResponseIo(ItemTask ref) {
        if (MultiRangeState.Parent == ref.multiRangeState) {
            // EdgeCombo and ClientMerge are tested before MultiRangeItemTask, so their branches
            // win if those types extend it.
            if (ref instanceof EdgeComboItemTask) {
                return new EdgeComboResponseIo(ref);
            }
            if (ref instanceof ClientMergeItemTask) {
                return new ClientMergeResponseIo(ref);
            }
            if (ref instanceof MultiRangeItemTask) {
                return new MultiRangeResponseIo(ref);
            }
        } else {
            if (ref.downFile.base.rammode) {
                return new InternalMemoryResponseIo(ref);
            } else if (ref.downFile.isListType()) {
                return new ListResponseIo(ref);
            } else if (!DownloadTypeUtil.shouldContinueFromBreakPoint(ref.downFile)) {
                return new SinkResponseIo(ref);
            }
        }
        return new RandomResponseIo(ref);
    }

    public static AbstractDownFileIo newDownFileIo(ItemTask ref) {
        if (MultiRangeState.Parent == ref.multiRangeState) {
            if (ref instanceof EdgeComboItemTask) {
                return new EdgeComboFileIo(ref);
            }
            if (ref instanceof ClientMergeItemTask) {
                return new ClientMergeFileIo(ref);
            }
            if (ref instanceof MultiRangeItemTask) {
                return new MultiRangeFileIo(ref);
            }
        } else if (ref.downFile.base.rammode) {
            return new InternalBytesIo(ref);
        } else if (ref.downFile.isListType()) {
            return new ListFileIo(ref.downFile);
        } else if (ref instanceof SplitItemTask) {
            return new SplitFileIo(ref.downFile);
        }
        return new NormalFileIo(ref.downFile);
    }
}
