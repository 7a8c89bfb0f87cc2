/*
 * Joins the pieces of a split download into the parent's temp file, which must already hold the
 * first piece. Each later piece's file is appended in array order, then deleted, and its download
 * state is reset. Returns UnknownError when the task or its split array is null, and
 * WriteFileError on any I/O failure.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.IOException;

public class MergeSplitsIo {
    private static final String TAG = MergeSplitsIo.class.getSimpleName();

    private final ItemTask ref;

    public MergeSplitsIo(ItemTask ref) {
        this.ref = ref;
    }

    public ErrorState process() {
        ErrorState state = ErrorState.UnknownError;
        if (null != ref && null != ref.tasks) {
            try {
                // append every split after the first to the temp file
                BufferedSink bsink = Okio.buffer(Okio.appendingSink(new File(ref.downFile.tmpfilepath)));
                for (int i = 1; i != ref.tasks.length; i++) {
                    SplitItemTask splitItemTask = ref.tasks[i];
                    File chf = new File(splitItemTask.downFile.filepath);
                    BufferedSource bs = Okio.buffer(Okio.source(chf));
                    bsink.writeAll(bs);
                    bs.close();
                    // A piece's file is deleted only after its contents have been written to the
                    // sink.
                    chf.delete();
                    splitItemTask.downFile.resetDlState();
                }
                bsink.close();
                state = ErrorState.Success;
            } catch (IOException e) {
                LogUtil.e(TAG, "" + e);
                state = ErrorState.WriteFileError;
            }
        }
        return state;
    }
}
