/*
 * Hashes a downloaded file, either its temp download path or its final path, with the hash sink
 * that HashSinkFactory returns for the file's chf. Any failure, a missing file included, is logged
 * and gives null.
 */
package com.dev.downloader.io;

import com.dev.downloader.hash.HashSinkFactory;
import com.dev.downloader.hash.HashSinkInterface;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Sink;

import java.io.File;

public class DigestIo {
    private final DownFile downFile;

    public DigestIo(final DownFile downFile) {
        this.downFile = downFile;
    }

    public String digestDl() {
        return digest(downFile.tmpfilepath);
    }

    public String digestOg() {
        return digest(downFile.filepath);
    }

    private String digest(final String path) {
        String result = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(new File(path)));
            HashSinkInterface hsi = HashSinkFactory.createImpl(downFile.chf);
            Sink sink = hsi.getSink();
            // Streams the whole file through the hash sink before the digest is read.
            source.readAll(sink);
            result = hsi.getResult();
            sink.close();
            source.close();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("DigestIo", "" + e);
        }
        return result;
    }
}
