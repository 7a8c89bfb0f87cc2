/*
 * Orders a host's addresses by how quickly each answers isReachable, which is given 100 ms per
 * address. It stores the ordered list in a static map keyed by host and shared by all instances.
 * append probes the addresses one after another on the calling thread, so it can block for about
 * 100 ms per address. getRecord reads the map and the clear methods remove entries; the map is a
 * plain HashMap with no locking.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SimpleReachRecord {

    private static final String TAG = "SimpleReachRecord";

    // 优选
    private static final HashMap<String, List<InetAddress>> records = new HashMap<>(); // 存储所有的域名和对应的优选ip
    /**
     * The sort value of the first address from the latest append; it stays Long.MAX_VALUE until
     * append first reaches this point.
     */
    long minTimeSpend = Long.MAX_VALUE;

    SimpleReachRecord() {
    }

    /**
     * 记录ip ping的耗时
     */
    public void append(String host, List<InetAddress> ips) {
        if (ips == null) {
            return;
        }
        // 使用时间存储ip以作排序
        List<Object[]> ipUseTimeList = new ArrayList<>(ips.size());
        for (InetAddress ip : ips) {
            try {
                long start = System.currentTimeMillis();
                boolean reachable = ip.isReachable(100);
                // 不可达时保留开始时间戳作为排序值
                long timeSpend = start;
                if (reachable) {
                    timeSpend = System.currentTimeMillis() - start;
                    LogUtil.i(TAG, "pick this ip consume: " + timeSpend + "ms");
                } else {
                    LogUtil.e(TAG, "not readable");
                }
                ipUseTimeList.add(new Object[]{ip, timeSpend});
            } catch (Exception e) {
                LogUtil.e(TAG, "not readable: \n" + e);
                ipUseTimeList.add(new Object[]{ip, Long.MAX_VALUE});
            }
        }

        // 对ip的时间进行排序
        Collections.sort(ipUseTimeList, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] o1, Object[] o2) {
                // Ascending order, so the fastest reachable address comes first.
                return ((Long) o1[1]).compareTo((Long) o2[1]);
            }
        });

        List<InetAddress> target = new ArrayList<>(ipUseTimeList.size());
        for (Object[] o : ipUseTimeList) {
            target.add((InetAddress) o[0]);
        }

        // This is an elapsed time only when the first address was reachable; otherwise it is a
        // timestamp or Long.MAX_VALUE.
        minTimeSpend = (Long) ipUseTimeList.get(0)[1];
        try {
            // Replaces any earlier list stored for this host.
            records.put(host, target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clearRecordsByHost(String host) {
        try {
            records.remove(host);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void clearRecords() {
        try {
            records.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static List<InetAddress> getRecord(String host) {
        return records.get(host);
    }
}
