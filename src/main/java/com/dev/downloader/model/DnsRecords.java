/*
 * Keeps two process-wide caches of DNS answers: one filled from local lookups, one from HTTP DNS.
 * Each maps a host to its latest record of IP strings and a caller-supplied time. The public
 * append methods all go through one private writer, which creates a map the first time it is
 * needed. The get methods read from the map that matches the lookup kind, and getAllHosts merges
 * the hosts of both.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DnsRecords {
    private static HashMap<String, DnsRecordInfo> httpDnsRecord;//用httpDns解析的域名和ip的映射表
    private static HashMap<String, DnsRecordInfo> localDnsRecord;//用本地解析的域名和ip的映射表

    /**
     * 本地解析dns，保存到localDnsRecord
     */
    public static void appendLocal(String host, List<InetAddress> addresses, long time) {
        append(true, host, addresses, time);
    }
    /**
     * httpDns解析dns，保存到httpDnsRecord
     */
    public static void appendHttpDns(String host, String[] addresses, long time) {
        // Each entry is resolved with InetAddress.getAllByName. If one entry fails, the loop stops
        // there and the failure is logged, but the addresses gathered so far are still stored.
        List<InetAddress> ips = new ArrayList<>(addresses.length);
        try {
            for (String address : addresses) {
                ips.addAll(Arrays.asList(InetAddress.getAllByName(address)));
            }
        } catch (UnknownHostException e) {
            LogUtil.w("DnsRecords", "" + e);
        }
        appendHttpDns(host, ips, time);
    }

    /**
     * httpDns解析dns，保存到httpDnsRecord
     */
    public static void appendHttpDns(String host, List<InetAddress> addresses, long time) {
        append(false, host, addresses, time);
    }

    /**
     * 保存dns解析表
     */
    private static void append(boolean local, String host, List<InetAddress> addresses, long time) {
        // A null list leaves any existing record untouched. An empty list instead overwrites the
        // record with zero IPs.
        if (null == addresses) {
            return;
        }
        HashMap<String, DnsRecordInfo> map = local ? localDnsRecord : httpDnsRecord;
        if (null == map) {
            map = new HashMap<>();
            if (local) {
                localDnsRecord = map;
            } else {
                httpDnsRecord = map;
            }
        }
        // The record object for a host is reused, and its IPs are replaced rather than merged. A
        // reference a caller already got from getLocal or getHttpDns therefore sees the new IPs
        // and time.
        DnsRecordInfo info = map.get(host);
        if (null == info) {
            info = new DnsRecordInfo();
            map.put(host, info);
        }
        info.host = host;
        info.time = time;
        info.ips = new String[addresses.size()];
        int pos = 0;
        for (InetAddress address : addresses) {
            info.ips[pos++] = address.getHostAddress();
        }
    }

    /**
     * 根据host获取本地解析dns
     *
     * @return localDnsRecord中的记录
     */
    public static DnsRecordInfo getLocal(String host) {
        return get(true, host);
    }

    /**
     * 根据host获取httpDns解析dns
     *
     * @return httpDnsRecord中的记录
     */
    public static DnsRecordInfo getHttpDns(String host) {
        return get(false, host);
    }

    public static Set<String> getAllHosts() {
        // A host present in both maps appears once, and a new set is built on every call.
        HashSet<String> hosts = new HashSet<>();
        if (null != localDnsRecord && !localDnsRecord.isEmpty()) {
            hosts.addAll(localDnsRecord.keySet());
        }
        if (null != httpDnsRecord && !httpDnsRecord.isEmpty()) {
            hosts.addAll(httpDnsRecord.keySet());
        }
        return hosts;
    }

    /**
     * 根据host和dns解析类型获取dns记录的缓存
     */
    private static DnsRecordInfo get(boolean local, String host) {
        HashMap<String, DnsRecordInfo> map = local ? localDnsRecord : httpDnsRecord;
        // Returns null both before the first append of that kind and for unknown hosts.
        if (null == map) {
            return null;
        }
        return map.get(host);
    }

    public static class DnsRecordInfo {
        public String host;
        public String[] ips;
        public long time;
    }
}
