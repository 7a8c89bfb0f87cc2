/*
 * Pairs an ItemTask with an ErrorState for a callback; the task is held weakly, so
 * itemTaskRef.get() returns null once the task has been collected.
 */
package com.dev.downloader.model;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;

import java.lang.ref.WeakReference;

public class OtherCallbackModel {
    public WeakReference<ItemTask> itemTaskRef;
    public ErrorState state;

    public OtherCallbackModel(ItemTask itemTask, ErrorState state) {
        this.itemTaskRef = new WeakReference<>(itemTask);
        this.state = state;
    }
}
