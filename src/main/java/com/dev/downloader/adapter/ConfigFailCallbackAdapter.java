/*
 * Static helper that reports a job-level failure payload with -1 sizes and finished false; unlike
 * CancelCallbackAdapter it adds no downloadid or orbitid.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.utils.LogUtil;

import org.json.JSONObject;

public class ConfigFailCallbackAdapter {

    public static void callbackState(DownloadJobCallback callback,ErrorState error) {
        if (null == callback) return; // 用户未设置回调则直接返回
        // A null callback or state ends the call without any report.
        if (null == error) return;
        try{
            JSONObject jsonCallback = new JSONObject();
            jsonCallback.putOpt("code",(int)error.code);
            jsonCallback.putOpt("httpcode",HttpCodeConst.Extras.None.code);
            jsonCallback.putOpt("size",-1L);
            jsonCallback.putOpt("count",-1);
            jsonCallback.putOpt("failed",-1);
            jsonCallback.putOpt("filesize",-1);
            jsonCallback.putOpt("filename",error.fn);
            jsonCallback.putOpt("filepath",error.fn);
            jsonCallback.putOpt("finished",false);
            jsonCallback.putOpt("type","job");
            jsonCallback.putOpt("error",error.desc);
            LogUtil.i("NonSucCallbackAdapter","onFinish - " + jsonCallback);
            callback.onFinish(jsonCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
