package com.dev.downloader.callback;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public interface ResponseIoCallback {
    /**
     * 流的IO读写. 处理io异常
     *
     * @param response 正常response
     * @return return true如果你需要做某些额外的事情
     * @throws IOException io读写异常
     */
    boolean onResponse(Call call, Response response) throws IOException;
}
