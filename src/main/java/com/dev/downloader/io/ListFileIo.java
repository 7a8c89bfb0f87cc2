/*
 * Verifies a finished list-type download. A 304 response is accepted without checks. Otherwise the
 * temp file's size must match, and its hash must match too unless the expected hash is "NotMD5";
 * on failure the temp file is deleted. After a successful check with a non-empty local hash, the
 * response's etag is stored Base64-encoded under the request URL joined with that hash, in the
 * historyListKey store when that key is set.
 */
package com.dev.downloader.io;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.okhttp3.Response;

/**
 * 下载列表类型的文件
 */
public class ListFileIo extends AbstractDownFileIo {

    public ListFileIo(DownFile downFile) {
        super(downFile);
    }

    @Override
    public ErrorState process(Response response) {
        ErrorState state = ErrorState.Success;

        // A 304 means the local copy is already current, so nothing was downloaded that needs
        // checking.
        if (null != response && 304 == response.code()) {
            return state; // no new response data
        }

        if (!downFile.isDlSizeEqual()) {
            state = ErrorState.SizeError;
        }

        String localHash = null;
        if (ErrorState.Success == state) {
            localHash = downFile.localDlHash();
            boolean isHashMatch;
            if (isHashMatch = downFile.isHashEquals("NotMD5")) {
                // ignore hash check
            } else {
                isHashMatch = downFile.isHashEquals(localHash);
            }
            if (!isHashMatch) {
                state = ErrorState.HashError;
            }
        }

        // The etag is cached only when a local hash was actually produced; an empty hash skips
        // caching.
        if (ErrorState.Success != state) {
            downFile.tryDeleteTmp();
        } else if (!TextUtils.isEmpty(localHash)) {
            //当本地文件有效且 ok 时,就去更新 etag 缓存
            String etag = response.header("etag");
            String baseurl = response.request().url().toString();
            if (!TextUtils.isEmpty(etag)) {
                String base64Etag = Base64.encodeToString(etag.getBytes(), Base64.NO_WRAP);
                String key = baseurl + localHash;
                if (TextUtils.isEmpty(downFile.historyListKey)) {
                    SpUtil.append(key, base64Etag);
                } else {
                    SpUtil.append(key, base64Etag, downFile.historyListKey, null);
                }
            }
        }
        return state;
    }

}
