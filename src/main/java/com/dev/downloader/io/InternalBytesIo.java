/*
 * Verifies a download that was kept in memory instead of on disk. process checks the task's byte
 * array against the expected file size. Unless the expected hash is the "NotMD5" marker, it also
 * compares the hash computed with the algorithm named by downFile.chf.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.hash.HashBytesFactory;
import com.dev.downloader.task.ItemTask;
import com.netease.ntunisdk.okhttp3.Response;

/**
 * 处理写到内存的文件
 */
public class InternalBytesIo extends AbstractDownFileIo {

    private final ItemTask task;

    public InternalBytesIo(ItemTask task) {
        super(task.downFile);
        this.task = task;
    }

    @Override
    public ErrorState process(Response response) {

        ErrorState state = ErrorState.Success;

        final byte[] bs = task.bytes;
        final long expected = downFile.size();

        // A non-positive expected size skips the length comparison, but a null array still fails
        // the size check.
        boolean isSizeMatch = bs != null && (bs.length == expected || 0 >= expected);

        if (!isSizeMatch) {
            state = ErrorState.SizeError;
        }

        if (ErrorState.Success == state) {
            if (!downFile.isHashEquals("NotMD5")) {
                String fileHash = bytesMd5(bs);
                if (!downFile.isHashEquals(fileHash)) {
                    state = ErrorState.HashError;
                }
            }
        }
        return state;
    }

    private String bytesMd5(byte[] bs) {
        return HashBytesFactory.createImpl(downFile.chf).getResult(bs);
    }
}
