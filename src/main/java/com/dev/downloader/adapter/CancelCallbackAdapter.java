/*
 * Static helpers that report a job-level ErrorState to a DownloadJobCallback when no adapter or
 * task is bound. Every overload ends in callbackState(JSONObject, ...), which fills -1 defaults
 * with finished false, overlays the caller's keys, and generates an orbit id when the caller gave
 * none.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.model.OrbitId;
import com.dev.downloader.model.SessionId;
import com.dev.downloader.utils.LogUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class CancelCallbackAdapter {

    public static void callbackState(DownloadJobCallback callback,ErrorState error) {
        callbackState(null,callback,error);
    }

    public static void callbackStateWithId(String downloadid,DownloadJobCallback callback,ErrorState error) {
        try{
            JSONObject json = new JSONObject();
            json.putOpt("downloadid",downloadid);
            callbackState(json,callback,error);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void callbackStateWithId(String downloadid,String appendid,DownloadJobCallback callback,ErrorState error) {
        try{
            JSONObject json = new JSONObject();
            json.putOpt("downloadid",downloadid);
            json.putOpt("appendid",appendid);
            callbackState(json,callback,error);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns without a call when the callback or the state is null.
     */
    public static void callbackState(JSONObject json, DownloadJobCallback callback,ErrorState error) {
        if (null == callback) return; // 用户未设置回调则直接返回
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
            // The caller's keys are copied after the defaults, so any of them, such as downloadid
            // or orbitid, replaces the default value.
            if(null!=json){
                Iterator<String> keys = json.keys();
                String key = "";
                Object value = null;
                while(keys.hasNext()){
                    key = keys.next();
                    value = json.opt(key);
                    jsonCallback.putOpt(key,value);
                }
            }
            // A fresh orbit id from a new session id, so each such report carries an orbitid.
            if(!jsonCallback.has("orbitid")){
                jsonCallback.putOpt("orbitid",OrbitId.newInstance(SessionId.newInstance()).value());
            }
            LogUtil.i("NonSucCallbackAdapter","onFinish - " + jsonCallback);
            callback.onFinish(jsonCallback);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
