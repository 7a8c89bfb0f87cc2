/*
 * Holds upload settings in static and singleton state: the upload root set by init, and the
 * address set by setUrl or setHost.
 */
package com.netease.androidcrashhandler.init;

import android.content.Context;

import java.io.File;

public class InitProxy {
    // 崩溃文件与待上报文件所在目录
    public static String sUploadFilePath = "";

    private static InitProxy sInitProxy = new InitProxy();

    private String mUrl = null;
    private String mHost = null;

    private InitProxy() {}

    public static InitProxy getInstance() {
        return sInitProxy;
    }

    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "crashhunter");
        dir.mkdirs();
        sUploadFilePath = dir.getAbsolutePath();
    }

    public boolean isIsHardened() {
        return false;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setHost(String host) {
        mHost = host;
    }

    // setUrl 给出的完整地址优先, 否则由 setHost 的域名拼出
    public String getUploadUrl() {
        if (mUrl != null) {
            return mUrl;
        }
        return mHost != null ? "https://" + mHost + "/upload" : null;
    }
}
