/*
 * Bundles small patch files that share a host into combined "edgecombo?" requests before a
 * GroupTask runs. process filters candidate ItemTasks and buckets them by the URL prefix up to the
 * first slash after the host. It orders each bucket by DownFile.simpleHashCode and cuts each
 * bucket into groups bounded by a byte budget, a file count and a URL length. markGroup builds one
 * EdgeComboItemTask per group of two or more, and process swaps it into the slot of the group's
 * first task in task.itemTasks; the other members stay in place with state Child. The static cnt
 * and totals counters are reset at each process call and only feed the closing log line.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.EdgeComboItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Edge边缘计算
 */
public class EdgeComboMerger {

    private static final String TAG = EdgeComboMerger.class.getSimpleName();

    /**
     * Caps the length of a combined query built from the host prefix plus the joined relative
     * paths.
     */
    private static final int MAX_URL_LENGTH = 4096;
    private static final String STUPID_PATTERN = "://";
    /**
     * Upper bound of 4194304 bytes on a group's total size, applied whatever mergemax says.
     */
    private static final int MAX_SIZE_LIMIT = 4 * 1024 * 1024;
    private static int cnt = 0;
    private static long totals = 0L;


    /**
     * edge combo 文件大小上限，取 GroupTask.base.mergemax 与 MAX_SIZE_LIMIT 的较小值
     */
    private static int getSizeLimit(GroupTask task) {
        // For example, a mergemax of 1048576 stays 1048576, while 8388608 is cut to 4194304.
        return Math.min(task.base.mergemax, MAX_SIZE_LIMIT);
    }

    /**
     * edge combo 文件数，取自 GroupTask.base.mergefile
     */
    private static int getCntLimit(GroupTask task) {
        return task.base.mergefile;
    }

    /**
     * 分三步：
     * 1. 筛选itemTasks中待合并的小文件们
     * 2. 筛选过程中，将任务按domain从小到大排序
     * 3. 遍历所有itemTasks，存在于合并列表()
     *
     * @param task
     */
    public static void process(GroupTask task) {
        BaseModel base = task.base;
        // 只支持patch，暂时不支持数据流
        if (!base.isPatchType() || base.rammode || !base.mergemode || 0 >= base.mergefile) {
            // Nothing changes for non-patch or RAM-mode bases, when merging is off, or when
            // mergefile is zero or negative.
            return;
        }

        cnt = 0;
        totals = 0L;
        int sizeLimit = getSizeLimit(task);
        int cntLimit = getCntLimit(task);

        List<ItemTask> itemTasks = task.itemTasks;
        List<ItemTask> itemTaskList = new LinkedList<>();

        // 1. 筛选itemTasks中待合并的小文件们
        for(ItemTask itemTask : itemTasks) {
            long len = itemTask.downFile.size();

            // Candidates must not be first-last files, must be renewed or have no known fm length,
            // and must be non-empty and strictly smaller than the size limit, so a file of exactly
            // sizeLimit bytes is left out.
            if (!itemTask.downFile.isFirstLastType() && (itemTask.downFile.isRenew() || itemTask.downFile.fmFileLength() <= 0) && len < sizeLimit && len > 0) {
                itemTaskList.add(itemTask);
            }
        }
        if (itemTaskList.isEmpty()) {
            LogUtil.w(TAG, "no valid item for edge combo mode");
            return;
        }

        // 2. 筛选过程中，将任务按domain从小到大排序
        HashMap<String, List<ItemTask>> domainToTasks = new HashMap<String, List<ItemTask>>();
        // 排序idx
        Comparator<ItemTask> comparator = new Comparator<ItemTask>() {

            @Override
            public int compare(ItemTask lhs, ItemTask rhs) {
                int lc = lhs.downFile.simpleHashCode();
                int rc = rhs.downFile.simpleHashCode();

                // Sorts in ascending order of simpleHashCode. Collections.sort is stable, so tasks
                // with equal hashes keep their order within the bucket.
                return lc < rc ? -1 : lc == rc ? 0 : 1;
            }
        };

        // 分类模块信息。
        for(ItemTask itemTask : itemTaskList) {
            // The bucket key is the scheme and host up to and including the next slash, as
            // returned by stupidGetHost.
            String url = EdgeComboMerger.stupidGetHost(itemTask.downFile.targeturl);
            List<ItemTask> list = domainToTasks.get(url);

            if (null == list) {
                list = new LinkedList<ItemTask>();
                domainToTasks.put(url, list);
            }

            list.add(itemTask);
        }
        // 排序
        for (List<ItemTask> list : domainToTasks.values()) {
            // A bucket with a single task needs no ordering and is also skipped when grouping,
            // keeping its existing multiRangeState.
            if (1 >= list.size()) {
                continue;
            }
            Collections.sort(list, comparator);
        }

        // 3. 遍历所有itemTasks，存在于合并列表()
        HashMap<ItemTask, EdgeComboItemTask> final_map = new HashMap<ItemTask, EdgeComboItemTask>();

        for (Map.Entry<String, List<ItemTask>> entry : domainToTasks.entrySet()) {
            String s = entry.getKey();
            List<ItemTask> list = entry.getValue();
            if (1 >= list.size()) {
                continue;
            }

            List<ItemTask> edgelist = null;
            long curLen = 0;
            StringBuilder edgequstr = null;
            int fileidx = 0;

            for (ItemTask itemTask : list) {
                boolean parent = false;
                long len = itemTask.downFile.size();
                // Removing the prefix leaves the path relative to the host, which is what the
                // combined query lists.
                String item = itemTask.downFile.targeturl.replace(s, "");

                //每个itemTask有个状态，指明是parent还是child；剩余大小、文件数或url长度不够时开新组
                if (len >= curLen || 0 >= fileidx || MAX_URL_LENGTH < (item.length() + edgequstr.length())) {
                    if (null != edgelist) {
                        if (1 == edgelist.size()) {
                            // A group with one member is not merged, and its Parent mark is reset
                            // to None.
                            edgelist.get(0).multiRangeState = MultiRangeState.None;
                        } else {
                            // sizeLimit - curLen is the number of bytes taken by this group.
                            markGroup(edgelist, edgequstr.toString(), sizeLimit - curLen, final_map);
                        }
                    }

                    // A new group restores the full count and byte budgets and starts the query as
                    // the prefix plus "edgecombo?".
                    fileidx = cntLimit;
                    curLen = sizeLimit;
                    parent = true;
                    edgequstr = new StringBuilder();
                    edgequstr.append(s).append("edgecombo?");
                    edgelist = new LinkedList<ItemTask>();
                }

                itemTask.multiRangeState = (parent) ? MultiRangeState.Parent : MultiRangeState.Child;

                curLen -= len;
                fileidx--;
                // The first item follows "?" directly; later items are joined with "&".
                edgequstr.append(parent ? "" : "&").append(item);
                edgelist.add(itemTask);
            }

            // Closes the last open group; edgelist is set here because the bucket holds at least
            // two tasks.
            if (1 == edgelist.size()) {
                edgelist.get(0).multiRangeState = MultiRangeState.None;
            } else {
                markGroup(edgelist, edgequstr.toString(), sizeLimit - curLen, final_map);
            }
        }

        //把parent任务换掉
        ListIterator<ItemTask> itr = itemTasks.listIterator();
        // set keeps each replaced task at the same list position, so the download order stays the
        // same apart from the substitution.
        while (itr.hasNext()) {
            ItemTask itemTask01 = itr.next();
            EdgeComboItemTask value = final_map.get(itemTask01);
            if (value != null) {
                itr.set(value);
            }
        }

        LogUtil.e(TAG, cnt + ", " + totals + ", " + (cnt > 0 ? totals / cnt : 0));
    }

    /**
     * Ignores groups of fewer than two tasks. The first task's state becomes Child because the new
     * EdgeComboItemTask takes its place. The combined file lives in the first file's directory and
     * is named by the hex hashCode of the query, so identical queries map to the same path.
     */
    private static void markGroup(List<ItemTask> list, String editquerystr, long totaleLen, HashMap<ItemTask, EdgeComboItemTask> final_map) {
        if (null == list || 2 > list.size()) {
            return;
        }

        cnt++;
        totals += totaleLen;

        ItemTask parent = list.get(0);
        parent.multiRangeState = MultiRangeState.Child;

        DownFile p = parent.downFile;
        File vFile = new File(p.filepath);
        File vParentFile = vFile.getParentFile();
        String vPathStr = Integer.toHexString(editquerystr.hashCode());

        File vEdgeComboFile = new File(vParentFile, vPathStr);
        String vEdgeComboPath = vEdgeComboFile.getPath();

        // The new DownFile takes the query as its URL, the summed length and the combined path,
        // and inherits base and priority from the first file.
        DownFile edge = DownFile.newInstance(parent.downFile.base,
                new String[]
                        {editquerystr, "-1", "-1", totaleLen + "", "NotMD5", vEdgeComboPath},
                                                          parent.downFile.base.priority);
        edge.targeturl = editquerystr;

        final_map.put(parent, new EdgeComboItemTask(parent, edge, list.toArray(new ItemTask[]{})));
    }

    private static String stupidGetHost(String url) {
        // 去除协议前缀
        int o = url.indexOf(STUPID_PATTERN);
        if (0 > o) {
            return url;
        }

        // 剪去host之后的所有后缀
        o = url.indexOf("/", (o + STUPID_PATTERN.length() + 1));
        return 0 > o ? url : url.substring(0, (o + 1));
    }

    // 首尾交替重排列表
    private static void process(List<ItemTask> src) {
        List<ItemTask> dst = new LinkedList<ItemTask>(src);
        src.clear();

        ListIterator<ItemTask> begIter = dst.listIterator();
        ListIterator<ItemTask> endIter = dst.listIterator(dst.size());
        while (src.size() < dst.size()) {
            ItemTask t;
            if (0 == (src.size() & 0x1)) {
                t = begIter.next();
            } else {
                t = endIter.previous();
            }
            src.add(t);
        }

        dst.clear();
    }
}
