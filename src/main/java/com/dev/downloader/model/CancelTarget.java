/*
 * Pairs a download id with the callback to notify; the constructor stores both values exactly as
 * given.
 */
package com.dev.downloader.model;

import com.dev.downloader.callback.DownloadJobCallback;

/**
 * 包含downloadid及对应的DownloadJobCallback
 */
public class CancelTarget
{
    public String downloadid;
    public DownloadJobCallback callback;

    public CancelTarget(String id, DownloadJobCallback callback)
    {
        this.downloadid = id;
        this.callback = callback;
    }
}
