/*
 * Keeps a static table from host name to a queue of resolved addresses: update fills it from
 * address strings, get reads it, and rotate reorders it. The table is created on the first update,
 * so until then get returns null and rotate returns false.
 */
package com.dev.downloader.model;

import android.text.TextUtils;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class HttpDnsModel2 {
    private static HashMap<String, Queue<InetAddress>> map = null;
    private static short preFlag = 0;

    public static Queue<InetAddress> get(String host) {
        if (map == null) {
            return null;
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        return map.get(host);
    }

    /**
     * Rotates every host's queue by one only when flag exceeds the last accepted flag. For
     * example, with preFlag 0, rotate(1) rotates and returns true, a second rotate(1) returns
     * false, and rotate(2) rotates again. resetFlag lets low flags rotate again.
     */
    public static boolean rotate(short flag) {
        if (map != null) {
            LogUtil.w("HttpDnsModel", flag + ", " + preFlag);
            boolean rotate = (preFlag < flag);

            if (rotate) {
                preFlag = flag;

                for (Queue<InetAddress> addressQueue : map.values()) {
                    rotate(addressQueue);
                }
            }
            return rotate;
        }
        return false;
    }

    public static void resetFlag() {
        preFlag = 0;
    }

    /**
     * Moves the head address to the tail, so the next address comes first.
     */
    private static void rotate(Queue<InetAddress> queue) {
        InetAddress addr = queue.poll();
        queue.offer(addr);
    }

    public static void update(String host, String [] ipList) {
        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (map == null) {
            map = new HashMap<>();
        }

        // A null or empty list removes the host instead of storing an empty queue.
        if (ipList == null || ipList.length <= 0) {
            map.remove(host);
            return;
        }

        Queue<InetAddress> queue = new LinkedList<>();
        Random random = new Random();

        //从哪一个开始，防止只请求服务器第一个ip
        int start = random.nextInt(ipList.length) % ipList.length;
        // Visits every entry once, starting at the random index and wrapping; for example, three
        // entries starting at 2 are visited in order 2, 0, 1. Entries that fail to resolve are
        // skipped.
        for (int i = 0; i < ipList.length; ++i) {
            String ipStr = ipList[start];
            try {
                InetAddress[] addrTmp = InetAddress.getAllByName(ipStr);
                InetAddress[] addrArr = new InetAddress[addrTmp.length];
                for (int k = 0; k != addrTmp.length; ++k) {
                    // Rebuilds each address from its raw bytes with the requested host name
                    // attached.
                    addrArr[k] = InetAddress.getByAddress(host, addrTmp[k].getAddress());
                }
                // All addresses an entry resolves to are queued together, in the order returned.
                queue.addAll(Arrays.asList(addrArr));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            ++start;
            start %= ipList.length;
        }

        //替换旧的
        map.put(host, queue);
    }

}
