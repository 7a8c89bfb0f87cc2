/*
 * Parses a per-project download configuration from a JSON response into nested option holders,
 * keeps instances by project id in a static map, and chooses among mirror hosts. createAndFetch
 * builds an instance and starts a ConfigTask3 with it; copy fills fields from a response, sorting
 * each host unit by score and building cumulative stairs, and append registers the instance.
 * pickIndex, changeIndex and pickHighest choose an item index, skipping failed or empty hosts.
 * fail marks an item as failed, and competeHostEntry zeroes the score of hosts that resolve much
 * slower than the fastest. The static maps are plain HashMaps with no locking.
 */
package com.dev.downloader.model;

import android.os.Build;
import android.text.TextUtils;

import com.dev.downloader.interceptor.OrbitClientDns;
import com.dev.downloader.task.ConfigTask3;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigModel3 {

    public static final class FileSplit {
        public long limit;//分片最大上限
    }

    public static final class Report {
        public boolean enable;//使能
        public String url;//上报额外URL
    }

    //迁移模型单位
    public static final class HostEntry {
        /**
         * One set of alternative hosts for a single key; copy sets validCnt to the item count
         * after parsing.
         */
        public static final class Unit {
            public int validCnt = 0;
            public Item[] items;
            public int[] stairs;

            /**
             * Builds a running total of non-negative scores, so stairs[i] is the cumulative score
             * up to item i, and -1 marks an item whose score is negative. The array is allocated
             * once and then reused. Example: scores {50,-1,30} give stairs {50,-1,80}. Null or
             * empty items leave stairs null.
             */
            void calculateStairs() {
                if (stairs == null) {
                    if ( items == null || items.length == 0) {
                        LogUtil.w(TAG, "calculateStairs: invalid items");
                        return;
                    }
                    stairs = new int[items.length];
                }
                int total = 0;
                for (int i = 0; i < items.length; i++) {
                    if (items[i].score < 0) {
                        stairs[i] = -1;
                        continue;
                    }
                    total += items[i].score;
                    stairs[i] = total;
                }
            }
        }

        public static final class Item {
            public String host;                             //域名
            public int score;                               //概率
        }

        /**
         * Keyed by the names in the HostEntry JSON object. pickIndex and pickHost look up by their
         * url argument as given, while fail and changeIndex look up by the host extracted from a
         * URL.
         */
        public HashMap<String, Unit> unitsMap;                     //备选域名集合
    }

    public static final class Removable {
        public boolean enable;
        public float SlowCDNPercent;
        public int SlowCDNSpeed;
        public int SlowCDNTime;
    }

    public static final class HostResolve {
        public HashMap<String, String[]> map;
    }

    public static final class MultiRange {
        public boolean enable;
    }

    public static final class Http3 {
        public boolean enable;
    }

    /**
     * copy fills these fields, and maxConcurrency also falls back to 10 there.
     */
    public static final class PCDN {
        public boolean enable;
        public long limit = 0;
        public HashSet<String> versionBlacklist = new HashSet<>();
        public int sampleTime = 0;
        public long speedThreshold = 0;
        public long buffer = 0;
        public int maxConcurrency = 10;
    }

    public static final class HostOption {
        public int strategy;
        public int threshold;
        public int timeout;
        public int cooldown;
        public int resolveMode;
    }

    private static final String TAG = "ConfigModel3";
    /**
     * The first three factors multiply as int (1073741824, which still fits) before the long
     * operand widens the product to 1099511627776.
     */
    private static final long MAX_SPLIT_LIMIT = 1024 * 1024 * 1024 * 1024L;//1T

    public String projectid;//项目ID
    public String md5;
    public String etagB64;
    public short oversea;//区域设置
    public boolean useDefault = false;//使用默认配置
    public boolean didStateCallback = false;//回调用户状态结果
    public FileSplit fileSplit;
    public Report report;
    public HostEntry hostEntry;
    public Removable removable;
    public HostResolve hostResolve;
    public MultiRange multiRange;
    public HostOption hostOption;
    public PCDN pcdn;
    public Http3 http3;


    private ConfigModel3(String projectid) {
        this.projectid = projectid;
    }

    private void construct() {
        //remove http/https scheme from hosts
        if (hostEntry != null) {
            for (HostEntry.Unit unit : hostEntry.unitsMap.values()) {
                for (HostEntry.Item item : unit.items) {
                    if (!TextUtils.isEmpty(item.host)) {
                        item.host = item.host.replace("https://", "").replace("http://", "");
                    }
                }
            }
        }
    }

    /**
     * Each section is read only when its JSON object is present; an absent section leaves its
     * field null on a fresh instance. The CRC bucket is computed before the Http3 and PCDN
     * sections that use it, and construct runs at the end so it sees every parsed host.
     */
    public void copy(JSONObject responseJS) {
        JSONObject jo = responseJS.optJSONObject("FileSplit");
        if (jo != null) {
            fileSplit = new FileSplit();
            fileSplit.limit = jo.optLong("limit", MAX_SPLIT_LIMIT);
        }
        // Orders items by descending score, so the highest-scored host ends up at index 0.
        Comparator<HostEntry.Item> comparator = new Comparator<HostEntry.Item>() {
            @Override
            public int compare(HostEntry.Item o1, HostEntry.Item o2) {
                return o2.score - o1.score;
            }
        };
        jo = responseJS.optJSONObject("HostEntry");
        if (jo != null) {
            hostEntry = new HostEntry();
            hostEntry.unitsMap = new HashMap<String, HostEntry.Unit>();
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray array = jo.optJSONArray(key);
                if (array == null) {
                    continue;
                }
                HostEntry.Unit unit = new HostEntry.Unit();
                // Two passes over the array: the first counts entries whose second element is a
                // non-negative int, so the item array can be sized exactly, and the second fills
                // it. Each entry is [host, score], and optInt gives 0 for a missing score.
                // Example: [["a",50],["b",-1],["c",30]] gives items a(50), c(30) and stairs
                // {50,80}. A key with no qualifying entry is left out of unitsMap.
                int count = 0;
                for (int i = 0; i != array.length(); i++) {
                    JSONArray ja = array.optJSONArray(i);
                    if (ja != null && ja.optInt(1) >= 0) {
                        count += 1;
                    }
                }
                if (count <= 0) {
                    continue;
                }
                unit.items = new HostEntry.Item[count];
                count = 0;
                for (int i = 0; i != array.length(); i++) {
                    JSONArray ja = array.optJSONArray(i);
                    if (ja == null || ja.optInt(1) < 0) {
                        continue;
                    }
                    unit.items[count] = new HostEntry.Item();
                    unit.items[count].host = ja.optString(0);
                    unit.items[count].score = ja.optInt(1);
                    count += 1;
                    // Keeps the fill pass within the size found by the first pass.
                    if (count >= unit.items.length) {
                        break;
                    }
                }
                if (unit.items.length > 0) {
                    unit.validCnt = unit.items.length;
                    Arrays.sort(unit.items, comparator);
                }
                unit.calculateStairs();
                hostEntry.unitsMap.put(key, unit);
            }
        }
        jo = responseJS.optJSONObject("Removable");
        if (jo != null) {
            removable = new Removable();
            removable.enable = jo.optBoolean("enable");
            removable.SlowCDNPercent = (float) jo.optDouble("SlowCDNPercent");
            removable.SlowCDNSpeed = jo.optInt("SlowCDNSpeed");
            removable.SlowCDNTime = jo.optInt("SlowCDNTime");
        }
        jo = responseJS.optJSONObject("HostResolve");
        if (jo != null) {
            hostResolve = new HostResolve();
            hostResolve.map = new HashMap<String, String[]>();
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray array = jo.optJSONArray(key);
                if (array == null || array.length() == 0) {
                    continue;
                }
                String val[] = new String[array.length()];
                for (int i = 0; i != val.length; i++) {
                    val[i] = array.optString(i);
                }
                // Picks a start entry from the clock and swaps it into slot 0, which varies the
                // address that comes first from call to call. Example: three addresses at a time
                // ending in 7 give 7 % 3 = 1, so entries 0 and 1 swap.
                int index = (int) (System.currentTimeMillis() % val.length);
                LogUtil.i(TAG, "pick index: " + index);
                if (index != 0) {
                    String tmp = val[0];
                    val[0] = val[index];
                    val[index] = tmp;
                }
                hostResolve.map.put(key, val);
            }
            // Hands the parsed map to HttpDnsServiceModel2 together with the current oversea
            // value.
            HttpDnsServiceModel2.update(this.oversea, hostResolve.map);
        }
        jo = responseJS.optJSONObject("Report");
        if (jo != null) {
            report = new Report();
            // Reporting defaults to enabled when "enable" is absent.
            report.enable = jo.optBoolean("enable", true);
            report.url = jo.optString("url");
        }
        jo = responseJS.optJSONObject("MultiRange");
        if (jo != null) {
            multiRange = new MultiRange();
            multiRange.enable = jo.optBoolean("enable");
        }
        // Hashes the device UDID with CRC32 into a bucket from 0 to 99, which is the same for a
        // device every time and serves as the gray-release test below.
        CRC32 crc = new CRC32();
        crc.update(UniBaseUtil.getUDID().getBytes());
        crc.getValue();
        int crcId = (int) (Math.abs(crc.getValue()) % 100);

        jo = responseJS.optJSONObject("Http3");
        if (jo != null) {
            http3 = new Http3();
            http3.enable = jo.optBoolean("enable", false);
            if (http3.enable) {
                int rate = jo.optInt("gray", 100);
                // A rate of 100, the default, keeps the feature for every device; any other rate
                // turns it off for buckets above the rate. Example: gray 30 keeps buckets 0 to 30
                // and drops 31 to 99.
                if (100 != rate && crcId > rate) {
                    http3.enable = false;
                    LogUtil.i(TAG, "http3 gray close");
                }
            }
        }

        jo = responseJS.optJSONObject("PCDN");
        if (jo != null) {
            pcdn = new PCDN();
            pcdn.enable = jo.optBoolean("enable");
            pcdn.limit = jo.optLong("limit");
            pcdn.sampleTime = jo.optInt("speedtimes");
            pcdn.speedThreshold = jo.optLong("lowspeed");
            pcdn.buffer = jo.optLong("buffer");
            pcdn.maxConcurrency = jo.optInt("maxconcurrency", 10);
            if (pcdn.enable) {
                int rate = jo.optInt("gray", 100);
                if (100 != rate && crcId > rate) {
                    pcdn.enable = false;
                    LogUtil.i(TAG, "pcdn gray close");
                }

                // Also turns PCDN off at API level 23 (M) and below.
                if (Build.VERSION_CODES.M >= Build.VERSION.SDK_INT) {
                    pcdn.enable = false;
                    LogUtil.i(TAG, "pcdn android version <=6 close");
                }

                // The blacklist is read whenever "enable" was true in the JSON, even if the gray
                // or version check above has just turned it off.
                JSONArray array = jo.optJSONArray("blacklist");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        pcdn.versionBlacklist.add(array.optString(i));
                    }
                }
            }
        }

        // Defaults when a field is absent: strategy 0, which makes competeHostEntry do nothing,
        // threshold 0, timeout 10000, cooldown 180000 and resolve mode 0.
        jo = responseJS.optJSONObject("HostOption");
        if (jo != null) {
            hostOption = new HostOption();
            hostOption.strategy = jo.optInt("strategy", 0);
            hostOption.threshold = jo.optInt("threshold", 0);
            hostOption.timeout = jo.optInt("timeout", 10000);
            hostOption.cooldown = jo.optInt("cooldown", 180000);
            hostOption.resolveMode = jo.optInt("resolve_mode", 0);
        }
        construct();
    }

    /**
     * Registry by project id, filled by append and read by getInstance and getAll.
     */
    private static HashMap<String, ConfigModel3> configs;
    /**
     * Caches pickHighest results by array key. Arrays hash by identity, so only the same array
     * instance finds its entry, and fail removes the entry after it changes a score.
     */
    private static HashMap<HostEntry.Item[], Short> tScoreMap;

    /**
     * Returns null when the id is empty or nothing is registered for it.
     */
    public static ConfigModel3 getInstance(String projectid) {
        ConfigModel3 model = null;
        if (configs != null && !TextUtils.isEmpty(projectid)) {
            model = configs.get(projectid);
        }
        return model;
    }

    /**
     * Returns the registry's values view, or null before any append.
     */
    public static Collection<ConfigModel3> getAll() {
        if (configs == null) {
            return null;
        }
        return configs.values();
    }

    /**
     * A later append with the same project id replaces the earlier instance.
     */
    public void append() {
        if (configs == null) {
            configs = new HashMap<String, ConfigModel3>();
        }
        configs.put(this.projectid, this);
    }

    /**
     * Marks the item at index as failed by setting its score to -1 and recomputing stairs, after
     * which pickIndex and changeIndex skip it; validCnt is not lowered. Removing the cached
     * pickHighest entry makes that result be recomputed for this array.
     */
    public void fail(String url, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (hostEntry != null && hostEntry.unitsMap != null) {
            String host = Untitles.simpleGetHostFromUrl(url);
            HostEntry.Unit unit = this.hostEntry.unitsMap.get(host);
            HostEntry.Item[] items = null;
            if (unit != null && unit.items != null && index >= 0 && index < unit.items.length && !TextUtils.isEmpty(unit.items[index].host)) {
                unit.items[index].score = -1;
                items = unit.items;
                unit.calculateStairs();
            }
            if (tScoreMap!=null && items!=null) {
                tScoreMap.remove(items);
            }
        }
    }

    /**
     * Returns null if starting the fetch throws; otherwise it returns the instance at once, before
     * the task has produced any data.
     */
    public static ConfigModel3 createAndFetch(BaseModel bm) {
        ConfigModel3 cfg1 = new ConfigModel3(bm.projectid);
        try {
            cfg1.fetch(bm);
        } catch (Exception e) {
            LogUtil.e(TAG, "createAndFetch error: " + e);
            cfg1 = null;
        }
        return cfg1;
    }

    /**
     * Missing fields become empty strings, and oversea becomes -1. If fetch throws, the instance
     * already built is still returned, unlike in the other overload.
     */
    public static ConfigModel3 createAndFetch(JSONObject json) {
        ConfigModel3 cfg1 = null;
        try {
            String projectid = json.optString("projectid");
            short oversea = (short) json.optInt("oversea", -1);
            String baseUrl = json.optString("configurl");
            String env = json.optString("env");

            cfg1 = new ConfigModel3(projectid);
            cfg1.fetch(projectid, oversea, baseUrl, env);
        } catch (Exception e) {
            LogUtil.e(TAG, "createAndFetch error: " + e);
        }
        return cfg1;
    }

    private void fetch(BaseModel bm) {
        new ConfigTask3(this, bm).start();
    }

    private void fetch(String projectid, short oversea, String baseUrl, String env) {
        new ConfigTask3(this, projectid, oversea, baseUrl, env).start();
    }

    /**
     * Looks up the unit by url as given, with no host extraction, and returns -1 when the url, the
     * unit or the index is invalid.
     */
    public short pickIndex(String url, short index, MirrorBit bits) {
        if (!TextUtils.isEmpty(url) && this.hostEntry != null) {
            HostEntry.Unit unit = this.hostEntry.unitsMap.get(url);
            if (unit != null && unit.items != null && index >= 0 && index < unit.items.length) {
                return pickIndex(unit.items, index, unit.validCnt, bits);
            }
        }
        return -1;
    }

    /**
     * Unlike pickIndex, this extracts the host from url first. The result is the first usable
     * index, and index only matters in that a negative one gives -1.
     */
    public short changeIndex(String url, int index, MirrorBit bits) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (hostEntry != null && hostEntry.unitsMap != null) {
            String host = Untitles.simpleGetHostFromUrl(url);
            HostEntry.Unit unit = this.hostEntry.unitsMap.get(host);
            if (unit != null && unit.items != null) {
                return changeIndex(unit.items, index, unit.validCnt, bits);
            }
        }
        return -1;
    }

    public String pickHost(String url, int index) {
        String result = null;
        if (!TextUtils.isEmpty(url) && this.hostEntry != null && this.hostEntry.unitsMap != null) {
            HostEntry.Unit unit = this.hostEntry.unitsMap.get(url);
            if (unit != null && unit.items != null && index >= 0 && index < unit.items.length) {
                result = unit.items[index].host;
            }
        }
        return result;
    }

    /**
     * Counts the leading items skipped before the first one with a positive score and a non-empty
     * host; because items are sorted by descending score, that count is the index of the best
     * usable item. The result is -1 when no item qualifies, and a single-item array always gives 0
     * without a check. Example: scores {-1,40,20} give 1; scores {0,-1} give -1.
     */
    public static short pickHighest(HostEntry.Item[] items) {
        //cached per array instance
        if (items == null || items.length == 0) {
            return -1;
        }
        if (1 == items.length) {
            return 0;
        }
        if (tScoreMap==null) {
            tScoreMap = new HashMap<>();
        }
        Short minusCount = tScoreMap.get(items);
        if (minusCount==null) {
            minusCount = 0;
            for (HostEntry.Item item : items) {
                if (item.score > 0 && !TextUtils.isEmpty(item.host)) {
                    break;
                } else {
                    minusCount = (short) (minusCount + 1);
                }
            }
            if (minusCount >= items.length) {
                minusCount = -1;
            }
            tScoreMap.put(items, minusCount);
        }
        return minusCount;
    }

    /**
     * Returns an in-range usable index unchanged; an unusable one falls through to changeIndex.
     */
    private static short pickIndex(HostEntry.Item[] items, short index, int validCnt, MirrorBit bits) {
        if (items == null) {
            LogUtil.e("Mirror", "invalid mirror item");
            return -1;
        }
        if (validCnt <= 0) {
            return -1;
        }
        if (index < items.length && index >= 0) {
            if (!TextUtils.isEmpty(items[index].host) && items[index].score >= 0) {
                return index;
            } else {
                return changeIndex(items, index, validCnt, bits);
            }
        } else {
            return -1;
        }
    }

    /**
     * Scans from 0 and returns the first index whose MirrorBit bit is clear, whose host is
     * non-empty and whose score is non-negative, or -1. A score of 0 counts as usable here, unlike
     * in pickHighest. Example: the bit set at 0 and item 1 failed give 2.
     */
    private static short changeIndex(HostEntry.Item[] items, int index, int validCnt, MirrorBit bits) {
        if (items == null) {
            LogUtil.e("Mirror", "invalid mirror item");
            return -1;
        }
        if (validCnt <= 0) {
            return -1;
        }
        if (index < 0) {
            return -1;
        }
        short j = 0;
        for (; j < items.length; j++) {
            if (bits != null && bits.get(j)) {
                continue;
            }
            if (TextUtils.isEmpty(items[j].host) || items[j].score < 0) {
                continue;
            }
            break;
        }
        if (j >= items.length) {
            j = -1;
        }
        return j;
    }

    public boolean isHttpDnsResolveEmpty() {
        return null == hostResolve || null == hostResolve.map || hostResolve.map.isEmpty();
    }

    /**
     * Runs only when hostOption.strategy is non-zero. For each unit with at least two items, it
     * clears the reach records for each host, resolves the host through OrbitClientDns, collects
     * timings in a SimpleReachRecord and finds the item with the smallest minTimeSpend.
     */
    public void competeHostEntry() {
        if (hostOption == null || 0 == hostOption.strategy) {
            return;
        }
        if (hostEntry == null) {
            return;
        }
        if (hostEntry.unitsMap == null) {
            return;
        }
        for (final HostEntry.Unit unit : hostEntry.unitsMap.values()) {
            if (unit.items == null || unit.items.length < 2) {
                continue;
            }
            SimpleReachRecord[] records = new SimpleReachRecord[unit.items.length];
            int index = 0;
            // mixIndex starts at 0, so if no record beats Long.MAX_VALUE the first item is kept as
            // best.
            long mixTimeSpend = Long.MAX_VALUE;
            int mixIndex = 0;
            List<InetAddress> addr = null;
            for (HostEntry.Item it : unit.items) {
                SimpleReachRecord one = new SimpleReachRecord();
                try {
                    SimpleReachRecord.clearRecordsByHost(it.host);
                    addr = OrbitClientDns.instance.lookup(it.host, false);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    addr = null;
                }
                // A failed or empty lookup leaves the record with its default minTimeSpend.
                if (addr != null && !addr.isEmpty()) {
                    one.append(it.host, addr);
                }
                // The strict comparison keeps the earlier item on ties.
                if (one.minTimeSpend < mixTimeSpend) {
                    mixTimeSpend = one.minTimeSpend;
                    mixIndex = index;
                }
                records[index++] = one;
            }
            for (int i = 0; i != unit.items.length; i++) {
                HostEntry.Item it = unit.items[i];
                SimpleReachRecord one = records[i];
                if (i == mixIndex) {
                    LogUtil.i(TAG, it.host + " keep this best host");
                } else if (Math.abs(one.minTimeSpend - mixTimeSpend) > this.hostOption.threshold) {
                    LogUtil.i(TAG, it.host + " reset score to 0");
                    it.score = 0;
                    unit.calculateStairs();
                }
            }
        }
    }

}
