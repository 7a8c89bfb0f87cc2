package com.netease.ntunisdk.base.callback;

import com.netease.ntunisdk.base.model.SdkDlBytes;

/**
 * 供Unity侧使用的下载回调
 */
public interface U3dDlCallback {
    /**
     * 下载进度回调
     *
     * @param progressStr 进度值
     */
    void onProgress(String progressStr);

    /**
     * 下载完成回调
     *
     * @param obtainInfo 回调内容
     * @param bytes      下载的数据
     */
    void onFinish(String obtainInfo, SdkDlBytes bytes);
}
