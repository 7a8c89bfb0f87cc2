/*
 * Single no-argument onDone callback used to signal completion.
 */
package com.dev.downloader.callback;

public interface HeadDoneCallback {
    void onDone();
}
