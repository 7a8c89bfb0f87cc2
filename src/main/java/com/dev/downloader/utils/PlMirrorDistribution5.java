/*
 * Assigns each download file a mirror index within its host's unit from the job config. distribute
 * groups a GroupTask's files by unit, spreads each group over the unit's score stairs by position,
 * and records per-mirror counts for the CDN statistics. distribute4Append places each appended
 * file at a random point and counts one file at a time. Files whose host has no unit, or whose
 * unit has no items, keep their mirror index. pick maps a point to a stair and falls back to
 * ConfigModel3.pickHighest when no stair is positive.
 */
package com.dev.downloader.utils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * spreads the files of a job over the mirrors of their host by the mirror scores of the config
 */
public class PlMirrorDistribution5 {
    private static final String TAG = "PlMirrorDistribution5";

    public static void distribute(GroupTask task) {
        ConfigModel3.HostEntry entry = hostEntry(task.base);
        if (null == entry || null == task.itemTasks) {
            return;
        }
        // Files are grouped first so that each unit's files are spread as one set, with k counted
        // within the unit.
        Map<ConfigModel3.HostEntry.Unit, List<DownFile>> byUnit = new HashMap<>();
        for (ItemTask item : task.itemTasks) {
            ConfigModel3.HostEntry.Unit unit = unitOf(entry, item.downFile);
            if (null != unit) {
                List<DownFile> files = byUnit.get(unit);
                if (null == files) {
                    files = new ArrayList<>();
                    byUnit.put(unit, files);
                }
                files.add(item.downFile);
            }
        }
        for (Map.Entry<ConfigModel3.HostEntry.Unit, List<DownFile>> e : byUnit.entrySet()) {
            ConfigModel3.HostEntry.Unit unit = e.getKey();
            List<DownFile> files = e.getValue();
            int[] counts = new int[unit.items.length];
            for (int k = 0; k < files.size(); k++) {
                // k runs from 0 to n-1, so the points fall evenly over 0 up to the total.
                short index = pick(unit, k, files.size());
                if (index >= 0) {
                    files.get(k).setMirrorIndex(index);
                    counts[index]++;
                }
            }
            if (null != task.reportInfo && null != task.reportInfo.cdnStatistics) {
                task.reportInfo.cdnStatistics.markCount(unit.items, counts);
            }
            LogUtil.i(TAG, "distribute " + files.size() + " files over " + unit.items.length + " mirrors");
        }
    }

    public static void distribute4Append(BaseModel base, ReportInfo reportInfo, List<DownFile> files) {
        ConfigModel3.HostEntry entry = hostEntry(base);
        if (null == entry || null == files) {
            return;
        }
        for (DownFile file : files) {
            ConfigModel3.HostEntry.Unit unit = unitOf(entry, file);
            if (null != unit) {
                // A random k over Integer.MAX_VALUE gives a point spread over 0 up to the total,
                // so over many appends each mirror's share follows the width of its stair.
                short index = pick(unit, (int) (Math.random() * Integer.MAX_VALUE), Integer.MAX_VALUE);
                if (index >= 0) {
                    file.setMirrorIndex(index);
                    if (null != reportInfo.cdnStatistics) {
                        reportInfo.cdnStatistics.markSingleCount(unit.items, index);
                    }
                }
            }
        }
    }

    private static ConfigModel3.HostEntry hostEntry(BaseModel base) {
        // Any missing link in the chain makes both entry points return without touching the files.
        if (null == base || null == base.config || null == base.config.hostEntry || null == base.config.hostEntry.unitsMap) {
            return null;
        }
        return base.config.hostEntry;
    }

    private static ConfigModel3.HostEntry.Unit unitOf(ConfigModel3.HostEntry entry, DownFile file) {
        if (null == file) {
            return null;
        }
        // The unit is looked up by the host of the file's targeturl.
        ConfigModel3.HostEntry.Unit unit = entry.unitsMap.get(Untitles.simpleGetHostFromUrl(file.targeturl));
        return null == unit || null == unit.items || 0 == unit.items.length ? null : unit;
    }

    /**
     * the k-th of n files goes to the mirror whose score stair holds k/n of the total score
     */
    private static short pick(ConfigModel3.HostEntry.Unit unit, int k, int n) {
        // The total is the largest stair. With stairs {50, 80, 100} and n = 5, the points are 0,
        // 20, 40, 60 and 80, giving indexes 0, 0, 0, 1 and 2.
        int total = 0;
        if (null != unit.stairs) {
            for (int s : unit.stairs) {
                total = Math.max(total, s);
            }
        }
        if (total <= 0) {
            return ConfigModel3.pickHighest(unit.items);
        }
        // Computed in long because k can come close to Integer.MAX_VALUE from distribute4Append.
        // For example, 2000000000 × 100 does not fit in an int.
        long point = (long) k * total / n;
        for (short i = 0; i < unit.stairs.length; i++) {
            if (unit.stairs[i] > point) {
                return i;
            }
        }
        // Reached only when k is not below n, since otherwise the point stays below the total and
        // the largest stair exceeds it.
        return ConfigModel3.pickHighest(unit.items);
    }
}
