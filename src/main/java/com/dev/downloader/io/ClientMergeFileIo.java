/*
 * After a client-side multi-range download, finishes the parent task's file and then each child
 * task's file in order. Each task goes to a tie-merge, in-memory, list or normal file step. A
 * failure anywhere makes the overall result MultiRangeError, but every child is still processed.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Response;

public class ClientMergeFileIo extends AbstractDownFileIo {
    private final static String TAG = ClientMergeFileIo.class.getSimpleName();
    private final ItemTask ref;

    public ClientMergeFileIo(final ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    @Override
    public ErrorState process(final Response response) { // 外部响应值没有用到
        ErrorState finish = ErrorState.Success;

        // A parent failure deletes the parent's temp file, but the children are still processed.
        ErrorState mainResult = process(ref);
        if (ErrorState.Success != mainResult) {
            LogUtil.w(TAG, mainResult + "," + ref.downFile);
            ref.downFile.tryDeleteTmp();
            finish = mainResult;
        }

        for (ItemTask childTask : ref.multiChildTasks) {
            ErrorState childResult = process(childTask);
            // Each child keeps its own result in finishState; the caller only sees MultiRangeError
            // or Success.
            childTask.finishState = childResult;
            if (ErrorState.Success != childResult) {
                LogUtil.w(TAG, childResult + "," + childTask.downFile);
                finish = childResult;
            }
        }

        return ErrorState.Success != finish ? ErrorState.MultiRangeError : finish;
    }

    private ErrorState process(final ItemTask task) {
        // Block merging for a task with a multiRangeState other than None takes precedence over
        // rammode.
        if (task.downFile.base.mergefileblock && MultiRangeState.None != task.multiRangeState) {
            return new TieMergeFileIo(task).process();
        }
        if (task.downFile.base.rammode) {
            return new InternalBytesIo(task).process();
        }
        return task.downFile.isListType() ? new ListFileIo(task.downFile).process() : new NormalFileIo(task.downFile).process();
    }
}
