/*
 * Checks a finished download by size: process returns Success when the downloaded size matches and
 * SizeError otherwise, and in the error case it tries to delete the temporary file.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.netease.ntunisdk.okhttp3.Response;

public class SplitFileIo extends AbstractDownFileIo
{
    public SplitFileIo(DownFile dlFile)
    {
        super(dlFile);
    }

    @Override
    public ErrorState process(Response response)
    {
        ErrorState finish = ErrorState.Success;
        if (!downFile.isDlSizeEqual())
        {
            finish = ErrorState.SizeError;
        }

        if (ErrorState.Success != finish)
        {
            downFile.tryDeleteTmp();
        }

        return finish;
    }
}
