/*
 * Checks every file fetched by one multi-range request: the parent task and each child in
 * multiChildTasks. Each is verified by the in-memory, list or normal checker that its settings
 * select. Every child's result is stored in its finishState and each failure is logged. Any
 * failure turns the overall result into MultiRangeError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Response;

/**
 * 校验多范围下载的各个文件
 */
public class MultiRangeFileIo extends AbstractDownFileIo {

    private static final String TAG = MultiRangeFileIo.class.getSimpleName();
    private final ItemTask ref;

    public MultiRangeFileIo(ItemTask ref) {
        super(ref.downFile);
        this.ref = ref;
    }

    @Override
    public ErrorState process(Response response) {
        ErrorState state = ErrorState.Success;
        ErrorState tmpState = process(ref);
        if (ErrorState.Success != tmpState) {
            LogUtil.w(TAG, tmpState + "," + ref.downFile);
            state = tmpState;
        }
        // Every child is checked even after an earlier failure, so each one gets its own
        // finishState.
        for (ItemTask item : ref.multiChildTasks) {
            tmpState = process(item);
            item.finishState = tmpState;
            if (ErrorState.Success != tmpState) {
                LogUtil.w(TAG, tmpState + "," + item.downFile);
                state = tmpState;
            }
        }
        return ErrorState.Success == state ? state : ErrorState.MultiRangeError;
    }

    private ErrorState process(ItemTask item) {
        if (item.downFile.base.rammode) {
            return new InternalBytesIo(item).process();
        }
        if (item.downFile.isListType()) {
            return new ListFileIo(item.downFile).process();
        }
        return new NormalFileIo(item.downFile).process();
    }
}
