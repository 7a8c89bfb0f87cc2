/*
 * Estimates peak download memory as the number of files fetched at once times the largest file
 * size, and compares it with the configured RAM limit. Both constructors pass sizes through
 * update, which keeps the largest product and the largest single size.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.List;

public class RamLimitCount {

    private final BaseModel base;
    private final int num;
    private long max = 0, singleMax = 0;
    private final static int DEFAULT_SIZE = 4 * 1024 * 1024;

    /**
     * Unknown or non-positive sizes count as 4 MiB here, so a list of unsized files still yields a
     * nonzero estimate.
     */
    public RamLimitCount(BaseModel base, List<DownFile> items) {
        this.base = base;
        this.num = Math.min(this.base.threadnum, items.size());
        long size;
        for (DownFile item : items) {
            size = item.size();
            if (size <= 0) size = DEFAULT_SIZE;
            update(size);
        }
    }

    public RamLimitCount(GroupTask groupTask) {
        this.base = groupTask.base;
        this.num = Math.min(this.base.threadnum, groupTask.itemTasks.size());
        long size;
        for (ItemTask itemTask : groupTask.itemTasks) {
            size = itemTask.downFile.size();
            // Unlike the list constructor, unknown sizes are skipped, so an all-unknown group
            // leaves max at 0 and check passes.
            if (size <= 0) continue;
            update(size);
        }
    }

    private long get() {
        return max;
    }

    public boolean check() {
        return this.base.ramlimit >= get();
    }

    private void adaptThreadNum() {
        int adaptedNum = (int) Math.max(1, Runtime.getRuntime().maxMemory() / singleMax);
        this.base.threadnum = (short) Math.min(this.base.threadnum, adaptedNum * 2);
    }

    private void update(long size) {
        if (size <= 0) return;
        // Example: threadnum 8 with 3 items gives num 3, and sizes 10 and 20 leave max at 60.
        max = Math.max(num * size, max);
        singleMax = Math.max(size, singleMax);
    }

    public boolean checkSingle(long maxSingle) {
        return this.base.ramlimit >= maxSingle;
    }
}
