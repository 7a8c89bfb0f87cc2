/*
 * Merges small, unstarted first/last-range downloads of patch groups into single client-side
 * requests. Candidates are grouped by targeturl and sorted by start offset. Each list is then cut
 * into runs whose sizes fit under the size limit and whose gaps stay within mergespace. The first
 * task of a run becomes Parent, the others Child, and a Parent with no children reverts to None.
 * Each Parent gets its children and one contiguous range, and is then replaced in the group list
 * by a ClientMergeItemTask. Finally the number of requests is logged and the list is shuffled.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultiRangeClientMerger3 {

    private static final String TAG = "MultiRangeClientMerger3";

    /**
     * Caps mergemax below a positive fileSplit.limit: mergemax 4194304 with limit 4194304 gives
     * 4194303, so a merged run stays under the split threshold.
     */
    private static long getSizeLimit(GroupTask group) {

        long mergemaxCopy = group.base.mergemax;

        ConfigModel3 config = group.base.config;
        if (null != config && null != config.fileSplit) {
            final long splitLimit = config.fileSplit.limit;
            if (0 < splitLimit && mergemaxCopy >= splitLimit) {
                LogUtil.w(TAG, "mergemax" + "(" + mergemaxCopy + ") should not larger than file split limit threshold");
                mergemaxCopy = splitLimit - 1;

            }
        }

        return mergemaxCopy;
    }

    private static int getDistance(GroupTask group) {
        return group.base.mergespace;
    }

    public static void process(GroupTask group) {

        BaseModel base = group.base;

        if (
                !base.isPatchType()
                        || !base.mergemode
        ) {
            return;
        }

        long sizeLimit = getSizeLimit(group);
        int distance = getDistance(group);
        List<ItemTask> itemTasks = group.itemTasks;

        List<ItemTask> candidates = new LinkedList<>();

        for (ItemTask task : itemTasks) {
            // A null entry ends the whole pass at once, leaving any states set so far.
            if (null == task) return;

            // A candidate must be a first/last range that is renewed or has no bytes in either
            // file, is smaller than the limit, is not finished, and has no sub-tasks.
            if (
                    task.downFile.isFirstLastType()
                            && (
                            task.downFile.isRenew()
                                    || (task.downFile.fmFileLength() <= 0 && task.downFile.tmpFileLength() <= 0)
                    )
                            && task.downFile.size() < sizeLimit
                            && !task.downFile.dlFinished()
                            && null == task.tasks
            ) {
                candidates.add(task);
            }
        }

        Map<String, List<ItemTask>> map = new HashMap<>();

        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                if (null == o1 || null == o2) return 0;
                long first1 = o1.downFile.first;
                long first1copy = o2.downFile.first;
                return first1 < first1copy ? -1 : first1 == first1copy ? 0 : 1;
            }
        };

        for (ItemTask candidate : candidates) {
            if (null == candidate) return;

            final String targeturl = candidate.downFile.targeturl;
            List<ItemTask> list = map.get(targeturl);
            if (null == list) {
                list = new LinkedList<>();
                map.put(targeturl, list);
            }
            list.add(candidate);
        }

        for (List<ItemTask> list : map.values()) {
            if (1 >= list.size()) {
                continue;
            }
            // Ascending start offsets let the next loop measure gaps between neighbours.
            Collections.sort(list, comparator);
        }

        for (List<ItemTask> list : map.values()) {

            if (1 >= list.size()) {
                continue;
            }

            // rest is the byte budget left in the current run and last is the end of the previous
            // range. A run is closed when the next size exceeds rest, rest is spent, the gap
            // exceeds distance, or the range overlaps the previous one.
            long rest = 0;
            long first, lastcopy, last = 0;
            ItemTask lastTask = null;

            for (ItemTask task : list) {
                if (null == task) return;

                final long size = task.downFile.size();
                boolean isParent = false;
                if (size > rest || 0 >= rest || task.downFile.first - last > distance || task.downFile.first < last) {
                    // The previous task is still Parent only if nothing joined its run, so it
                    // reverts to a plain request.
                    if (null != lastTask && MultiRangeState.Parent == lastTask.multiRangeState) {
                        lastTask.multiRangeState = MultiRangeState.None;
                    }
                    rest = sizeLimit;
                    isParent = true;
                }

                // Example with limit 100 and distance 10: A 0-30 becomes Parent with rest 70. B
                // 35-75 has a gap of 5 and size 40, so it is Child with rest 30. C 80-120 needs 40
                // > 30, so it becomes Parent and is demoted below as the last task, leaving A to
                // cover 0-74.
                task.multiRangeState = isParent ? MultiRangeState.Parent : MultiRangeState.Child;
                rest -= size;
                last = task.downFile.last;
                lastTask = task;
            }

            // The list holds at least two non-null tasks here, so lastTask is set.
            if (MultiRangeState.Parent == lastTask.multiRangeState) {
                lastTask.multiRangeState = MultiRangeState.None;
            }

            ItemTask parent = null;
            ItemTask lastChild = null;
            List<ItemTask> childList = new LinkedList<>();
            for (ItemTask task : list) {
                if (null == task) return;

                // The first pass leaves each remaining Parent directly followed by a Child; the
                // exception guards that rule.
                if (MultiRangeState.Parent == task.multiRangeState) {
                    if (null != parent && childList.size() > 0) {
                        parent.multiChildTasks = childList.toArray(new ItemTask[0]);
                        first = parent.downFile.first;
                        lastcopy = lastChild.downFile.last - 1;
                        // One contiguous range from the parent's first to the last child's last -
                        // 1, so last is treated as exclusive.
                        parent.multiRange = first + "-" + lastcopy;
                    }

                    if (
                            null != lastChild
                                    && childList.isEmpty()
                    ) {
                        throw new IllegalStateException("children is empty");
                    }

                    childList.clear();
                    childList = new LinkedList<>();
                    parent = task;
                } else if (MultiRangeState.Child == task.multiRangeState) {
                    childList.add(task);
                    lastChild = task;
                }
            }

            // Closes the final run, which the loop leaves without a following Parent.
            if (null != parent && childList.size() > 0) {
                parent.multiChildTasks = childList.toArray(new ItemTask[0]);
                first = parent.downFile.first;
                lastcopy = lastChild.downFile.last - 1;
                parent.multiRange = first + "-" + lastcopy;
            }

        }

        ListIterator<ItemTask> iterator = itemTasks.listIterator();
        int req = 0;

        while (iterator.hasNext()) {
            ItemTask task = iterator.next();
            if (null == task) return;

            if (MultiRangeState.Parent == task.multiRangeState) {
                // The wrapper takes the parent's slot in the group list; children stay in the list
                // but are not counted as requests.
                iterator.set(new ClientMergeItemTask(task));
            }

            if (MultiRangeState.Child != task.multiRangeState) {
                // req counts parents and all other non-child tasks, i.e. the requests actually
                // made.
                req++;
            }
        }
        LogUtil.i(TAG, "req cnt = " + req);
        // Shuffles request order, so the list no longer follows offsets.
        Collections.shuffle(itemTasks);

    }
}
