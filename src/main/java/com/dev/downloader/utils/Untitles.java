/*
 * Collects helpers used by the downloader: URL rewriting and percent-encoding, numeric parsing and
 * floor rounding, null-tolerant closing of OkHttp and I/O resources, host classification and IP
 * literal checks. Two methods run probes in parallel on the shared CommonThreads executor and
 * block on a CountDownLatch until every probe finishes. areAllEntriesOutOfReach checks whether
 * every configured address of a host is unreachable, throttled per host by a static cooldown map.
 * reachAndSorted orders resolved addresses by measured reachability time. Regex patterns for the
 * IP checks are compiled on first use and kept in static fields.
 */
package com.dev.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.task.PingTestTask;
import com.dev.downloader.thread.CommonThreads;
import com.netease.ntunisdk.okhttp3.Protocol;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Untitles {
    private static final String TAG = Untitles.class.getSimpleName();
    /**
     * Shared by every factory made here, so thread numbers keep rising across names, e.g. "a-1"
     * from one factory and then "b-2" from another.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);

    public static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name + "-" + threadCounter.getAndIncrement());
                // Worker threads are non-daemon, so they do not end just because all other threads
                // have.
                result.setDaemon(false);
                return result;
            }
        };
    }

    public static long getContentLength(Response response) {
        long contentLength;
        try {
            // A missing header makes parseLong receive null and throw. That case, and any
            // unparsable value, yields 0.
            contentLength = Long.parseLong(response.header("content-length"));
        } catch (Exception e) {
            contentLength = 0;
            LogUtil.w(TAG, "" + e);
        }
        return contentLength;
    }

    public static long get(String str) {
        long parseLong = 0;
        try {
            // Unparsable or null input yields 0, so a caller cannot tell a failure from a real
            // zero.
            parseLong = Long.parseLong(str);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return parseLong;
    }

    public static void mkdir(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            // Ancestors are created first by recursion, which stops when getParentFile returns
            // null. A failed mkdir is only logged.
            mkdir(dir.getParentFile());
            boolean result = dir.mkdir();
            if (!result) {
                LogUtil.e(TAG, "mkdir [" + dir + "] fail");
            }
        }
    }

    public static String getEncodedUrl(String url) {
        // url must be non-null, since lastIndexOf is called before any guard.
        int index = url.lastIndexOf("/");
        if (index < 0) {
            return url;
        }
        String path = url.substring(index + 1);
        try {
            String encodedPath = Uri.encode(path, ":/\\?=&%@!$'`|~()*,-<>");
            if (!TextUtils.equals(path, encodedPath)) {
                return url.replace("/" + path, "/" + encodedPath);
            }
        } catch (Exception e) {
        }
        return url;
    }

    public static String getUrl(BaseModel model, String url) {
        return getUrl(model.isOversea(), url);
    }

    public static String getUrl(int oversea, String url) {
        return getUrl(oversea > 0, url);
    }

    public static String getUrl(boolean oversea, String url) {
        if (oversea) {
            // For overseas requests, every occurrence of the domestic domain label is replaced
            // with the overseas label; otherwise the URL is returned unchanged.
            return url.replace("netease", "easebar");
        } else {
            return url;
        }
    }

    public static boolean isHttpsUrl(String url) {
        // Accepts http, https, ftp and file schemes, so a plain http URL also passes. matches()
        // requires the whole string to fit and the last character to come from the allowed set.
        String urlRegex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@$#/%?=~()_|!:,.;`<>\\\\]*[-a-zA-Z0-9+&@$#/%?=~()_|!:,.;`<>\\\\]";
        return Pattern.compile(urlRegex).matcher(url).matches();
    }

    public static String getFixLenthString(int strLength) {
        Random rm = new Random();
        // 获得随机数
        double pross = (1 + rm.nextDouble()) * Math.pow(10, strLength);
        // 将获得的获得随机数转化为字符串
        String fixLenthString = new BigDecimal(pross).toPlainString();
        // 返回固定的长度的随机数
        return fixLenthString.substring(1, strLength + 1);
    }

    public static double get4(double p) {
        // ROUND_FLOOR rounds toward negative infinity, not toward zero. 1.23456 gives 1.2345,
        // while -1.23456 gives -1.2346. BigDecimal(double) uses the exact binary value before
        // rounding.
        return new BigDecimal(p).setScale(4, BigDecimal.ROUND_FLOOR).doubleValue();
    }

    public static float get2(float p) {
        // Same floor rounding to two places. The float's exact binary value is used, e.g. 0.1f is
        // about 0.10000000149 and gives 0.1.
        return new BigDecimal(p).setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
    }

    private static String encode(String url) {
        // '%' is in the allowed set, so escapes already in the input survive, and the scan below
        // then escapes any bare '%'.
        String ecodeUrl = Uri.encode(url, ":/\\?=&%@!$'`|~()*,-<>");
        if (ecodeUrl.contains("%")) {
            // 将后面未跟两位16进制数字的'%'替换为"%25"
            HashSet<Integer> percentIndexes = new HashSet<>();
            char enterChar = '%';
            int index = ecodeUrl.indexOf("%");
            // Holds 0 outside an escape, 1 right after a '%', and 2 after one hex digit. A non-hex
            // character at 1 or 2 records the '%' position as index - matchOffset.
            short matchOffset = 0;
            while (index != ecodeUrl.length()) {
                char c = ecodeUrl.charAt(index);
                if (1 == matchOffset || 2 == matchOffset) {
                    //检测后两位是否为合法16进制数字
                    boolean hexChar = (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c >= '0' && c <= '9');
                    if (hexChar) {
                        matchOffset++;
                        index++;
                        continue;
                    } else {
                        // For example, in "a%zz" the '%' is at 1 and 'z' at 2 is not hex, so 2 - 1
                        // = 1 is recorded and the result becomes "a%25zz". "%41" is left
                        // untouched.
                        percentIndexes.add(index - matchOffset);
                        matchOffset = 0;
                        index++;
                        continue;
                    }
                }
                if (c == enterChar) {
                    matchOffset = 1;
                } else {
                    matchOffset = 0;
                }
                index++;
            }

            if (!percentIndexes.isEmpty()) {
                StringBuilder builder = new StringBuilder(ecodeUrl);
                for (int i : percentIndexes) {
                    builder.replace(i, i + 1, "%25");
                }
                ecodeUrl = builder.toString();
            }
        }
        return ecodeUrl;
    }

    /*** 可能出现额null == String ***/
    public static boolean equalsIgnoreCase(String url, String url2) {
        // The same reference, including both null, counts as equal. A null url2 with a non-null
        // url goes to String.equalsIgnoreCase, which returns false.
        if (url == url2) {
            return true;
        }
        if (url == null) {
            return false;
        }
        return url.equalsIgnoreCase(url2);
    }

    // 忽略大小写检查是否包含全部子串 - 支持特殊字符，不需要转义
    public static boolean containsIgnoreCase(String url, String... containString) {
        if (url == null) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the device locale, e.g. the Turkish dotted
        // and dotless i mapping.
        url = url.toLowerCase(Locale.US);
        // Every substring must be present. Any null element fails, and an empty argument list
        // returns true for a non-null url.
        for (String cs : containString) {
            if (cs == null) {
                return false;
            }
            if (!url.contains(cs.toLowerCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移除url中的query部分，保留fragment
     */
    public static String removeQueryEfficiently(String url) {
        if (url != null) {
            if (!url.isEmpty()) {
                // 查找问号位置
                int queryIndex = url.indexOf('?');
                if (queryIndex == -1) {
                    return url;
                }

                // 查找井号位置
                int fragmentIndex = url.indexOf('#');
                // With no '#', everything from '?' on is dropped, e.g. "a?b" becomes "a".
                if (fragmentIndex == -1) {
                    return url.substring(0, queryIndex);
                }

                // 确保井号在问号之后
                if (fragmentIndex > queryIndex) {
                    // 保留问号之前的部分和井号之后的部分
                    url = url.substring(0, queryIndex) + url.substring(fragmentIndex);
                }
            }
        }
        return url;
    }

    public static String simpleGetHostFromUrl(String url) {
        int startIndex = url.indexOf("://");
        int skipProtocolIndex = startIndex + 3;
        int endIndex = url.indexOf("/", skipProtocolIndex + 1);
        if (endIndex < 0) {
            endIndex = url.length();
        }
        String result = url.substring(skipProtocolIndex, endIndex);
        return result;
    }

    // 检验header字段格式是否合法
    public static boolean checkHeaderValue(String value) {
        if (value == null) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            char validchar = value.charAt(i);
            // Rejects control characters other than tab, plus DEL and every non-ASCII character.
            // An empty value passes.
            if ((validchar <= '\u001F' && validchar != '\t') || validchar >= '\u007F') {
                return false;
            }
        }
        return true;
    }

    public static void setFinal(Object ctx, Field field, Object newValue) throws Exception {
        field.setAccessible(true);
        try {
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // Clears the FINAL bit through Field's own modifiers field. If that field cannot be
            // reached, the error is only printed and the set below is still attempted, with any
            // exception from it thrown to the caller.
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        field.set(ctx, newValue);
    }

    public static String getProtocolName(Protocol protocol) {
        switch(protocol) {
            case HTTP_1_0: return "http1.0";
            case HTTP_1_1: return "http1.1";
            case HTTP_2: return "http2";
            // OkHttp's QUIC protocol is reported under the name "http3".
            case QUIC: return "http3";
            default: return "unknown";
        }
    }

    /**
     * Each close helper accepts null and logs any Throwable from close instead of throwing, so it
     * can be called from finally blocks.
     */
    public static void closeResponse(Response response) {
        if (null == response) {
            return;
        }

        try {
            response.close();
        } catch (Throwable e) {
            LogUtil.e(TAG, "close response error: " + e);
        }
    }

    public static void closeSink(BufferedSink sink) {
        if (null == sink) {
            return;
        }

        try {
            sink.close();
        } catch (Throwable e) {
            LogUtil.e(TAG, "close sink error: " + e);
        }
    }

    public static void closeInputStream(InputStream is) {
        if (null == is) {
            return;
        }

        try {
            is.close();
        } catch (Throwable e) {
            LogUtil.e(TAG, "close input stream error: " + e);
        }
    }

    //region 可达性检测
    private static HashMap<String, Long> lastHostCheckTimeMap;
    public static boolean areAllEntriesOutOfReach(String host, BaseModel model) {
        return areAllEntriesOutOfReach(host, model.config);
    }

    public static boolean areAllEntriesOutOfReach(String host, ConfigModel3 config) {
        // This check and every early return below give true, so a missing config, an empty host, a
        // call within the cooldown, or an unknown host all report as out of reach.
        if (config == null || TextUtils.isEmpty(host)) {
            return true;
        }
        // 初始化时间映射表
        if (lastHostCheckTimeMap == null) {
            lastHostCheckTimeMap = new HashMap<String, Long>();
        }
        // Defaults are a 180000 ms cooldown between probe rounds per host and a 5000 ms timeout
        // per probe.
        int hostTimeout = (config.hostOption == null) ? 180000 : config.hostOption.cooldown;
        // 超过冷却时间才可以测试，否则每次会去ping并阻塞浪费时间
        Long lastCheckTime = lastHostCheckTimeMap.get(host);
        if (lastCheckTime == null) {
            lastCheckTime = 0L;
        }
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > hostTimeout) {
            // The time is stored before probing, so calls within the cooldown skip probing even
            // while this round is still running.
            lastHostCheckTimeMap.put(host, now);
        } else {
            // 未超过冷却时间，本次不需要检测
            return true;
        }
        // config不存在hostEntry，则不需要检测
        final ConfigModel3.HostEntry hostEntry = config.hostEntry;
        if (hostEntry == null) {
            return true;
        }
        // hostEntry不存在对应host的记录，直接返回
        ConfigModel3.HostEntry.Unit serverHost = hostEntry.unitsMap.get(host);
        if (serverHost == null || serverHost.items.length <= 0) {
            return true;
        }
        // 统计有效ip list
        final AtomicInteger invalidCnt = new AtomicInteger(0);
        int totalCount = 0;

        for (ConfigModel3.HostEntry.Item hostEntryItem : serverHost.items) {
            // Only items with a non-negative score are probed. For example, scores 5, -1 and 2
            // give totalCount 2.
            if (hostEntryItem.score >= 0) {
                totalCount++;
            }
        }
        int timeout = (config.hostOption == null) ? 5000 : config.hostOption.timeout;
        // If no item qualifies, the latch starts at zero, await returns at once, and 0 == 0 gives
        // true.
        final CountDownLatch countDownLatch = new CountDownLatch(totalCount);
        final Future[] futures = new Future[totalCount];
        int hit = 0;
        for (ConfigModel3.HostEntry.Item item : serverHost.items) {
            if (item.score >= 0) {
                final int itemTimeout = timeout;
                futures[hit++] = CommonThreads.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!PingTestTask.canReach(item.host, itemTimeout)) {
                                // Only a false result from canReach counts as unreachable. A probe
                                // that throws is logged but not counted.
                                invalidCnt.incrementAndGet();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, "" + e);
                        } finally {
                            // Counting down in finally lets await return even when a probe throws.
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "" + e);
            for (Future future : futures) {
                // On interrupt, the probes are cancelled and the result uses whatever count was
                // reached so far.
                future.cancel(true);
            }
        }
        // Gives true only when every probed item failed. With two probes, both must fail.
        return (totalCount == invalidCnt.get());
    }
    //endregion

    //region 可读性探测
    public static List<InetAddress> reachAndSorted(List<InetAddress> addr) {
        // Lists with fewer than two addresses are returned as they are, since there is nothing to
        // order.
        if (addr == null || addr.size() < 2) {
            return addr;
        }
        final List<Object[]> addrTimeList = Collections.synchronizedList(new ArrayList<Object[]>(addr.size()));
        final CountDownLatch countDownLatch = new CountDownLatch(addr.size());
        Future[] futures = new Future[addr.size()];
        int indx = 0;

        for (InetAddress oneIp : addr) {
            final InetAddress ip = oneIp;
            futures[indx++] = CommonThreads.getInstance().getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        long reachStartTime = System.currentTimeMillis();
                        // Each address gets 300 ms. A reachable one records its elapsed
                        // milliseconds.
                        if (!ip.isReachable(300)) {
                            LogUtil.e(TAG, "not readable");
                        } else {
                            reachStartTime = System.currentTimeMillis() - reachStartTime;
                            LogUtil.i(TAG, "pick this ip consume: " + reachStartTime + "ms");
                        }
                        // An unreachable address keeps its start timestamp, which is far larger
                        // than any elapsed time, so it sorts after every reachable address.
                        Object[] ipAttach = { ip, reachStartTime };
                        addrTimeList.add(ipAttach);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "not readable: \n" + e);
                        // A probe that throws gets Long.MAX_VALUE and sorts last.
                        Object[] ipAttach = { ip, Long.MAX_VALUE };
                        addrTimeList.add(ipAttach);
                    } finally {
                        countDownLatch.countDown();
                    }
                }
            });
        }

        //等itemTime执行完成
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "not readable: \n" + e);
            for (Future future : futures) {
                future.cancel(true);
            }
        }

        List<InetAddress> sortedAddr = null;

        try {
            // Collections.sort is stable, so entries with equal times keep the order in which
            // their probes finished.
            Collections.sort(addrTimeList, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] o1, Object[] o2) {
                    //null判断
                    if (null == o1 || null == o2 || 2 > o1.length || 2 > o2.length) {
                        return 0;
                    }
                    //小的严格放前面
                    return ((Long) o1[1]).compareTo((Long) o2[1]);
                }
            });

            sortedAddr = new ArrayList<>(addrTimeList.size());
            for (Object[] ipAttach : addrTimeList) {
                if (null == ipAttach || 1 > ipAttach.length) {
                    continue;
                }
                sortedAddr.add((InetAddress) ipAttach[0]);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "reachAndSorted: " + e);
        }

        // After an interrupt the list may hold fewer addresses than the input. The input is
        // returned only if sorting or copying threw.
        return sortedAddr != null ? sortedAddr : addr;
    }
    //endregion

    //region 通道识别
    public static String getDomainChannelId(String host) {
        // 匹配形如 "-数字.g字母" 的通道标识
        String expression = "-\\d+\\.g[a-z]+";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(host);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    public static String getChannelTarget(String host) {
        String channelTarget = "";

        // Only hosts under one of the three listed domain suffixes are classified; any other host
        // yields "".
        boolean isNeHost = host.contains(".netease.com") || host.contains(".easebar.com") || host.contains(".nieapps.com");
        boolean gsfHost = isNeHost && host.contains(".gsf.");
        boolean gphHost = isNeHost && host.contains(".gph.");
        boolean gdlHost = isNeHost && host.contains(".gdl.");

        boolean internalHost = isNeHost && host.contains(".update.");
        boolean staffHost = isNeHost && host.contains(".inner.");
        // Priority order: ".inner." wins, then gsf, then gdl, then gph, and ".update." only when
        // none of those match.
        if (staffHost) {
            channelTarget = "inner";
        } else if (gphHost || gdlHost || gsfHost) {
            String channelId;
            String hostType;
            if (gsfHost) {
                hostType = "gsf";
            } else {
                hostType = gdlHost ? "gdl" : "gph";
            }
            channelId = getDomainChannelId(host);
            if (!TextUtils.isEmpty(channelId)) {
                // The ".type" part is stripped from the channel id. For example,
                // "x-12.gdl.<suffix>" gives id "-12.gdl" and the target "gdl-12".
                channelTarget = hostType + channelId.replace("." + hostType, "");
            } else {
                channelTarget = hostType;
            }
        } else if (internalHost) {
            channelTarget = "update";
        }
        return channelTarget;
    }
    //endregion

    //region ip判断

    private static final String IPV4_PATTERN =
            "^(" +
                    "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
                    "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";

    /**
     * Matches only the full eight-group form; compressed "::" addresses and embedded IPv4 tails
     * fail.
     */
    private static final String IPV6_PATTERN = "^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";

    private static Pattern IPv4_PATTERN = null;
    private static Pattern IPv6_PATTERN = null;

    public static boolean isIpAddress(String hostName) {
        return isIPv4(hostName) || isIPv6(hostName);
    }

    public static boolean isIPv4(String hostName) {
        if (IPv4_PATTERN == null) {
            IPv4_PATTERN = Pattern.compile(IPV4_PATTERN);
        }
        return IPv4_PATTERN.matcher(hostName).matches();
    }

    public static boolean isIPv6(String hostName) {
        if (IPv6_PATTERN == null) {
            IPv6_PATTERN = Pattern.compile(IPV6_PATTERN);
        }
        return IPv6_PATTERN.matcher(hostName).matches();
    }
    //endregion

    public static String getDlDomain(int isOversea) {
        // Uses the same oversea > 0 test and the same two labels as getUrl(int, String).
        if (isOversea > 0) {
            return "easebar";
        } else {
            return "netease";
        }
    }
}
