/*
 * On a 304 it skips the body and marks the task complete, with both counters set to the existing
 * local file's length; every other code goes through SinkResponseIo.
 */
package com.dev.downloader.io;

import com.dev.downloader.task.ItemTask;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class ListResponseIo extends SinkResponseIo {

    ListResponseIo(ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        if (304 == response.code()) {
            //上面已经304了,本地文件就是最新的,不用再重复下载了
            ref.bytesTotal = ref.downFile.fmFileLength();
            ref.bytesRead = ref.bytesTotal;
            return true;
        }
        return super.onResponse(call, response);
    }

}
