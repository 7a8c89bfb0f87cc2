/*
 * Holds a queued job's JSON request and callback until the job is started or dropped. The ids, the
 * priority and a creation order are read once, in the constructor. The order comes from a
 * process-wide counter, so entries built later get larger numbers. cancel reports JobQueueClear
 * through the callback, then erase releases the JSON and the callback.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.OrderGenerator;

import org.json.JSONObject;

/**
 * a job waiting in the queue of a client
 */
public class SubStore {
    public JSONObject jsonObject;
    public DownloadJobCallback callback;
    public String downloadid;
    public String appendid;
    public int priority;
    public int order;

    public SubStore(JSONObject jsonObject, DownloadJobCallback callback) {
        this.jsonObject = jsonObject;
        this.callback = callback;
        // optString yields "" for a missing key, so downloadid and appendid are never null here.
        this.downloadid = jsonObject.optString("downloadid");
        this.appendid = jsonObject.optString("appendid");
        // A missing priority takes the default, and larger values are capped. With a maximum of
        // 10, "priority":15 becomes 10.
        this.priority = Math.min(jsonObject.optInt("priority", BaseModel.getDefaultPriority()), BaseModel.getMaxPriority());
        this.order = OrderGenerator.incrementAndGet();
    }

    /**
     * Unlike identicalDownloadId, this also matches when both ids are empty.
     */
    public boolean isTarget(String downloadid) {
        return TextUtils.equals(this.downloadid, downloadid);
    }

    public boolean identicalDownloadId(String downloadid) {
        // An empty argument never matches, so two entries without an id do not count as the same
        // job.
        return !TextUtils.isEmpty(downloadid) && TextUtils.equals(this.downloadid, downloadid);
    }

    public boolean identicalDownloadId(SubStore other) {
        return null != other && identicalDownloadId(other.downloadid);
    }

    /**
     * a waiting job dropped from the queue
     */
    public void cancel() {
        // Reports before erase, because erase clears the callback the report needs.
        CancelCallbackAdapter.callbackStateWithId(downloadid, callback, ErrorState.JobQueueClear);
        erase();
    }

    public void erase() {
        jsonObject = null;
        callback = null;
    }
}
