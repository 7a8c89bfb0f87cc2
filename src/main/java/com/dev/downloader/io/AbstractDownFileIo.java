/*
 * Base for steps that finish a downloaded file; the no-argument process() passes a null response
 * to the subclass's process(Response).
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.netease.ntunisdk.okhttp3.Response;

public abstract class AbstractDownFileIo {
    protected DownFile downFile;

    public AbstractDownFileIo(final DownFile downFile) {
        this.downFile = downFile;
    }

    public ErrorState process() {
        return process(null);
    }

    public abstract ErrorState process(Response response);
}
