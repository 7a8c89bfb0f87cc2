/*
 * Builds a NotifyMessage straight from values instead of JSON; the icon stays 0, so the app icon
 * is used unless setIcon is called.
 */
package com.netease.push.utils;

import org.json.JSONObject;

public class NotifyMessageImpl extends NotifyMessage {
    public NotifyMessageImpl(String title, String msg, String ext, int notifyid, String reqid,
                             String extra, String channel, String custom) {
        // The shorter form leaves the ngpush object null.
        this(title, msg, ext, notifyid, reqid, extra, channel, custom, null);
    }

    public NotifyMessageImpl(String title, String msg, String ext, int notifyid, String reqid,
                             String extra, String channel, String custom, JSONObject ngpushJson) {
        mTitle = title;
        mMsg = msg;
        mExt = ext;
        mNotifyid = notifyid;
        mReqid = reqid;
        mExtra = extra;
        mChannel = channel;
        mCustom = custom;
        mNgpushJson = ngpushJson;
    }
}
