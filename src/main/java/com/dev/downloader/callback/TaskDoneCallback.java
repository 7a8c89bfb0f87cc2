/*
 * Single no-argument onDone callback used to signal that a task is done.
 */
package com.dev.downloader.callback;

public interface TaskDoneCallback {

    void onDone();
}
