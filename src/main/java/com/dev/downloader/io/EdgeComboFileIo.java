/*
 * Finishes each child task of a combined edge download into a memory buffer or a list or normal
 * file; the parent task gets no file step of its own. Every child is processed even after a
 * failure. Any failure makes the result MultiRangeError, while each child keeps its own result in
 * finishState.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Response;

public class EdgeComboFileIo extends AbstractDownFileIo {
    private final static String TAG = EdgeComboFileIo.class.getSimpleName();
    private final ItemTask ref;

    public EdgeComboFileIo(final ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    @Override
    public ErrorState process(final Response response) {
        ErrorState finish = ErrorState.Success;

        for (ItemTask childTask : ref.multiChildTasks) {
            ErrorState childResult = process(childTask);
            childTask.finishState = childResult;
            if (ErrorState.Success != childResult) {
                LogUtil.w(TAG, childResult + "," + childTask.downFile);
                finish = childResult;
            }
        }

        return ErrorState.Success != finish ? ErrorState.MultiRangeError : finish;
    }

    /**
     * rammode chooses the in-memory step for every child; otherwise the file type decides between
     * list and normal handling.
     */
    private ErrorState process(final ItemTask ref) {
        if (ref.downFile.base.rammode) {
            return new InternalBytesIo(ref).process();
        } else {
            return ref.downFile.isListType() ? new ListFileIo(ref.downFile).process() : new NormalFileIo(ref.downFile).process();
        }
    }
}
