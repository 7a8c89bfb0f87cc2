/*
 * Verifies a downloaded temp file against its expected size and, unless the expected hash is
 * "NotMD5", against the local file's hash. Any mismatch logs both values, deletes the temp file
 * and returns SizeError or HashError.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Response;

public class NormalFileIo extends AbstractDownFileIo {

    public NormalFileIo(DownFile downFile) {
        super(downFile);
    }

    @Override
    public ErrorState process(Response response) {

        ErrorState state = ErrorState.Success;

        if (!downFile.isDlSizeEqual()) {
            state = ErrorState.SizeError;
            LogUtil.e("NormalFileIo", "size error: " + downFile.tmpFileLength() + " vs " + downFile.size());
        }

        if (ErrorState.Success == state) {
            boolean isHashMatch;
            // The local hash is computed only when the check is enabled, so the file is not read
            // when hashing is turned off.
            if (isHashMatch = downFile.isHashEquals("NotMD5")) {
                // ignore hash check
            } else {
                isHashMatch = downFile.isHashEquals(downFile.localDlHash());
            }
            if (!isHashMatch) {
                state = ErrorState.HashError;
                LogUtil.e("NormalFileIo", "hash error: " + downFile.cachedLocalDlHash + " vs " + downFile.hash);
            }
        }

        if (ErrorState.Success != state) {
            downFile.tryDeleteTmp();
        }
        return state;
    }

}
