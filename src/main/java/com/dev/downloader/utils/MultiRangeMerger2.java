/*
 * Marks small first/last-range downloads of the same targeturl for batching into multi-range
 * requests, when merge mode is on, RAM mode is off and config.multiRange is enabled. Candidates
 * are grouped by URL, sorted by start offset and cut into runs limited by mergemax bytes and
 * CNT_LIMIT tasks. The first task of each run becomes Parent and the rest Child, and a Parent
 * without children reverts to None. Parents receive their children and a comma-separated range
 * list, and are then replaced in the group list by MultiRangeItemTask. Unlike a gap check, nothing
 * here requires the ranges in a run to be adjacent.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultiRangeMerger2 {

    /**
     * Most tasks per run, parent included: cnt is set to 1000 at each parent and drops by one per
     * task, so the 1001st fitting task opens a new run.
     */
    private static final short CNT_LIMIT = 1000;

    private static int getSizeLimit(GroupTask group) {
        return group.base.mergemax;
    }

    public static void process(GroupTask group) {

        BaseModel base = group.base;

        if (
                base.isOtherType()
                        || base.rammode
                        || !base.mergemode
        ) {
            return;
        }

        ConfigModel3 config = base.config;
        if (
                null == config
                        || null == config.multiRange
                        || !config.multiRange.enable
        ) {
            LogUtil.i("MultiRangeMerger2", "config multi-range disabled");
            return;
        }

        int sizeLimit = getSizeLimit(group);
        List<ItemTask> itemTasks = group.itemTasks;

        List<ItemTask> candidates = new LinkedList<>();

        for (ItemTask task : itemTasks) {
            // A candidate must be a first/last range that is renewed or has no fm file bytes, and
            // is smaller than mergemax.
            if (
                    task.downFile.isFirstLastType()
                            && (task.downFile.fmFileLength() <= 0 || task.downFile.isRenew())
                            && task.downFile.size() < sizeLimit
            ) {
                candidates.add(task);
            }
        }

        Map<String, List<ItemTask>> map = new HashMap<>();

        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                return o1.downFile.first == o2.downFile.first ? 0 : o1.downFile.first > o2.downFile.first ? 1 : -1;
            }
        };

        for (ItemTask candidate : candidates) {
            final String targeturl = candidate.downFile.targeturl;
            List<ItemTask> list = map.get(targeturl);
            if (null == list) {
                list = new LinkedList<>();
                map.put(targeturl, list);
            }
            list.add(candidate);
        }

        for (List<ItemTask> list : map.values()) {
            Collections.sort(list, comparator);
        }

        for (List<ItemTask> list : map.values()) {

            if (1 >= list.size()) {
                continue;
            }

            ItemTask lastTask = null;
            // cnt starts at 0, so the first measured task always opens a run.
            int rest = 0;
            short cnt = 0;

            for (ItemTask task : list) {
                DownFile file = task.downFile;
                long size = file.last;
                // Tasks with a negative last are skipped and keep whatever state they had.
                if (size < 0) {
                    continue;
                }
                size = size - file.first;
                boolean isParent = false;
                if (size > rest || 0 >= cnt) {
                    if (null != lastTask && MultiRangeState.Parent == lastTask.multiRangeState) {
                        lastTask.multiRangeState = MultiRangeState.None;
                    }
                    rest = sizeLimit;
                    cnt = CNT_LIMIT;
                    isParent = true;
                }

                // Example with limit 100: A 0-40 becomes Parent with rest 60, and B 50-90 of size
                // 40 becomes Child with rest 20. C 200-230 needs 30 > 20, so it becomes Parent and
                // is demoted as the last task, and A then requests '0-39, 50-89'.
                task.multiRangeState = isParent ? MultiRangeState.Parent : MultiRangeState.Child;
                rest -= size;
                cnt--;
                lastTask = task;
            }

            if (null != lastTask && MultiRangeState.Parent == lastTask.multiRangeState) {
                lastTask.multiRangeState = MultiRangeState.None;
            }

            ItemTask parent = null;
            List<ItemTask> childList = new LinkedList<>();
            for (ItemTask task : list) {
                if (MultiRangeState.Parent == task.multiRangeState) {
                    if (null != parent) {
                        if (childList.size() > 0) {
                            parent.multiChildTasks = childList.toArray(new ItemTask[0]);
                            parent.multiRange = getRange(parent);
                        } else {
                            // A parent whose run has no children is demoted instead of being sent
                            // as a multi-range request.
                            parent.multiRangeState = MultiRangeState.None;
                        }
                    }
                    childList.clear();
                    childList = new LinkedList<>();
                    parent = task;
                } else if (MultiRangeState.Child == task.multiRangeState) {
                    childList.add(task);
                }
            }

            if (null != parent) {
                if (childList.size() > 0) {
                    parent.multiChildTasks = childList.toArray(new ItemTask[0]);
                    parent.multiRange = getRange(parent);
                } else {
                    parent.multiRangeState = MultiRangeState.None;
                }
            }
        }

        ListIterator<ItemTask> iterator = itemTasks.listIterator();

        while (iterator.hasNext()) {
            ItemTask task = iterator.next();

            if (MultiRangeState.Parent == task.multiRangeState) {
                // Children remain in itemTasks, and the list order is left unchanged.
                iterator.set(new MultiRangeItemTask(task));
            }
        }
    }

    /**
     * Lists inclusive byte ranges, the parent first and then each child in offset order; last is
     * exclusive, so 0-40 and 50-90 give '0-39, 50-89'.
     */
    private static String getRange(ItemTask task) {
        StringBuilder builder = new StringBuilder();
        DownFile parentFile = task.downFile;
        builder.append(parentFile.first).append("-").append(parentFile.last - 1);

        ItemTask[] childs = task.multiChildTasks;
        for (ItemTask i : childs) {
            final DownFile downFile = i.downFile;
            builder.append(", ").append(downFile.first).append("-").append(downFile.last - 1);
        }
        return builder.toString();
    }
}
