/*
 * Holds the options of one download request, parsed from a JSON object by newInstance. Each key is
 * read with a default, and some values are clamped or normalized. A few options depend on others
 * parsed earlier: the type sets the isrenew default, the client sets the notification default, and
 * mergemode sets the finish-callback defaults. After parsing, configurl is cleared unless it is
 * https. fetchConfig later loads the remote configuration and reuses a cached one per projectid.
 * The is* helpers derive the download kind and the encoding choices from the parsed fields.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.constant.ThreadMode;
import com.dev.downloader.utils.CpuCoreUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Locale;

import org.json.JSONObject;

public class BaseModel
{
    private static final String TAG = "BaseModel";
    public String projectid;
    public boolean wifionly;
    public boolean logopen;
    public short oversea;
    public boolean notusecdn;
    public String downloadid;
    public short threadnum;
    /**
     * Read through getType; a value left at None sets invalidInitType during parsing.
     */
    protected DownloadType type = DownloadType.None;
    public boolean isrenew;
    // 远程配置地址为https
    public String configurl;
    // 远程配置
    public ConfigModel3 config;
    // 哈希
    public Chf chf;
    // 网络传输超时
    public int networkTimeout;
    // 网络连接超时
    public int connectTimeout;
    // 网络读超时
    public int readTimeout;
    // DNS超时，解析DNS请求的超时
    public int dnsTimeout;
    /** 任务具体优先级 */
    public short priority;
    // 根目录
    public String rootpath;
    // rooturl非空时解析为根路径
    public Uri rooturi;
    // 回调间隔
    public int callbackInterval;
    // 重试次数
    public short retry;
    // 故障次数
    public short failover;
    // 重试模式
    public short retrymode;
    // 快速重试
    public boolean retryFast;
    // 内存模式
    public boolean rammode;
    /**
     * Defaults to 33554432 (32 × 1024 × 1024) when "ramlimit" is absent.
     */
    public int ramlimit;
    // 环境参数
    public String env;
    // 强制重新获取配置
    public boolean needrefresh;
    // 追加模式
    public boolean appendmode;
    // 合包模式
    public boolean mergemode;
    public boolean withBatch = false;
    /**
     * newInstance sets mergespace to 0 and mergemax to 512000 when their keys are absent.
     */
    public int mergespace;
    public int mergemax;
    public int mergefile;
    public boolean mergefileblock;
    // 完成回调参数
    public boolean callbackFinishFilter;
    public int callbackFinishInterval;
    public int callbackFinishCount;
    // downlist
    public String dltFilelist = null;
    /**
     * The downlist fields keep these defaults unless the JSON holds a "downlist" object.
     */
    public long dltSize = 0;
    public int dltCount = 0;
    public int dltOffset = 0;
    public String dlListError = null;
    // 生效的accept-encoding类型
    public String acceptEncodingType;

    // accept-encoding类型的原始字段
    public String acceptEncodingTypeRaw;
    // 跳头
    public short skipHead = 0;
    // pcdn
    public boolean pcdn = false;
    public String urlVerify;
    // 通知栏
    public boolean notificationOff = false;
    public boolean compactNotification = false;
    public short notificationSpeedMode = 1;
    public String targetNotificationId = "";

    public JSONObject headers;

    public String stage;

    // 初始化类型无效
    public boolean invalidInitType = false;

    public int netlimit = 0;
    public String client = "default";
    /**
     * Set to -1 by newInstance when "available_space_left" is absent.
     */
    public long availableSpaceLeft;

    public boolean didSetCnt = false;
    
    /**
     * config stays null until fetchConfig assigns it.
     */
    private BaseModel()
    {
        config = null;
    }

    /**
     * Used as the "priority" default; getMaxPriority caps any parsed value from above.
     */
    static short getDefaultPriority()
    {
        return 5;
    }

    public static short getMaxPriority()
    {
        return 9;
    }

    /**
     * Returns the shownotificationbar default as a string: "false" for client "unifix" in any
     * letter case and "true" for every other client, so those clients have the bar off unless the
     * JSON asks for it.
     */
    static String getDefaultNotificationOn(String str)
    {
        return Untitles.equalsIgnoreCase(str, "unifix") ? "false" : "true";
    }

    /**
     * Maps the global mode to a CPU-based thread count: Low to Low, High to Good, Extreme to
     * Performance, and any other mode to Balance.
     */
    private static int getGlobalThreadNum()
    {
        int thread = 0;
        switch (GlobalOptions.mode)
        {
            case Low:
            {
                thread = CpuCoreUtil.getThreadNum(ThreadMode.Low);
                break;
            }
            case High:
            {
                thread = CpuCoreUtil.getThreadNum(ThreadMode.Good);
                break;
            }
            case Extreme:
            {
                thread = CpuCoreUtil.getThreadNum(ThreadMode.Performance);
                break;
            }
            default:
            {
                thread = CpuCoreUtil.getThreadNum(ThreadMode.Balance);
                break;
            }
        }

        return thread;
    }

    /**
     * An empty configurl is left alone; a non-empty one that is not https is logged and set to
     * null, so later code sees null instead of the rejected address.
     */
    private static void checkUrl(BaseModel model)
    {
        // 检查url
        if (!TextUtils.isEmpty(model.configurl) && !Untitles.isHttpsUrl(model.configurl))
        {
            LogUtil.e(TAG, "invalid configurl: " + model.configurl);
            model.configurl = null;
        }
    }

    public static BaseModel newInstance(JSONObject json)
    {
        BaseModel base = new BaseModel();
        base.projectid = json.optString("projectid");
        // Flags like this are true only for the string "true" in any letter case; any other value,
        // or a missing key, gives false.
        base.wifionly = json.optString("wifionly").equalsIgnoreCase("true");
        base.logopen = json.optString("logopen").equalsIgnoreCase("true");

        // Becomes -1 when absent, which isOversea treats as not oversea.
        base.oversea = (short) json.optInt("oversea", -1);
        base.downloadid = json.optString("downloadid");
        // When absent, the thread count comes from the CPU-based value for the global mode.
        base.threadnum = (short) json.optInt("threadnum", getGlobalThreadNum());
        base.notusecdn = json.optString("notusecdn").equalsIgnoreCase("true");
        base.type = DownloadTypeUtil.parseFromString(json.optString("type"));
        // type has to be parsed first because it chooses the isrenew default.
        if (base.isListType())
        {
            // list类型下默认是true
            base.isrenew = json.optString("isrenew", "true").equalsIgnoreCase("true");
        }
        else
        {
            // false is default
            base.isrenew = json.optString("isrenew").equalsIgnoreCase("true");
        }
        base.configurl = json.optString("configurl");
        // The hash name defaults to "md5" and is lowercased before lookup.
        base.chf = Chf.get(json.optString("chf", "md5").toLowerCase(Locale.US));
        base.networkTimeout = json.optInt("network_timeout", 30000);
        base.connectTimeout = json.optInt("connect_timeout", 10000);
        base.readTimeout = json.optInt("read_timeout", 10000);
        base.dnsTimeout = json.optInt("dns_timeout", 5000);
        // Clamped only from above: 12 becomes 9, an absent key gives 5, and negative values pass
        // unchanged.
        base.priority = (short) Math.min(json.optInt("priority", getDefaultPriority()), getMaxPriority());
        base.rootpath = json.optString("rootpath");
        String url = json.optString("rooturl");
        if (!TextUtils.isEmpty(url))
        {
            base.rooturi = Uri.parse(url);
        }
        base.callbackInterval = json.optInt("callback_interval", 500);
        // 重试至少1次
        base.retry = (short) Math.max(1, ((short) json.optInt("retry", 2)));
        base.failover = (short) json.optInt("failover", 1);
        base.retrymode = (short) json.optInt("retrymode");
        base.retryFast = json.optString("retry_fast", "true").equalsIgnoreCase("true");
        base.rammode = json.optString("rammode").equalsIgnoreCase("true");
        base.ramlimit = json.optInt("ramlimit", 33554432);
        base.env = json.optString("env");
        base.needrefresh = json.optString("needrefresh").equalsIgnoreCase("true");
        base.appendmode = json.optString("appendmode").equalsIgnoreCase("true");
        base.client = json.optString("client", "default");
        // The flag is the inverse of "shownotificationbar"; GlobalOptions can then force it on for
        // a client, whatever the JSON says.
        base.notificationOff = !json.optString("shownotificationbar", getDefaultNotificationOn(base.client)).equalsIgnoreCase("true");
        if (GlobalOptions.isNotificationOff(base.client))
        {
            base.notificationOff = true;
        }
        base.compactNotification = json.optString("compactnotification").equalsIgnoreCase("true");
        base.notificationSpeedMode = (short) json.optInt("notificationspeedmode", 1);
        base.targetNotificationId = json.optString("targetnotificationid", "");
        base.mergemode = json.optString("mergemode").equalsIgnoreCase("true");
        base.mergespace = json.optInt("mergespace", 0);
        base.mergemax = json.optInt("mergemax", 512000);
        // 限制文件分包100个
        base.mergefile = Math.min(json.optInt("mergefile", 0), 100);
        base.mergefileblock = json.optString("mergefileblock").equalsIgnoreCase("true");
        base.callbackFinishFilter = json.optString("callback_finish_filter").equalsIgnoreCase("true");
        // mergemode must be read before these two: with mergemode set and no explicit keys they
        // become 1000 and 20, which makes useGroupCallback true.
        base.callbackFinishInterval = json.optInt("callback_finish_interval",
                base.mergemode ? 1000 : 0);
        base.callbackFinishCount = json.optInt("callback_finish_count", base.mergemode ? 20 : 0);
        JSONObject downlist = json.optJSONObject("downlist");
        if (downlist != null)
        {
            base.dltFilelist = downlist.optString("filelist");
            base.dltSize = downlist.optLong("size");
            base.dltCount = downlist.optInt("count");
            base.dltOffset = downlist.optInt("offset");
        }

        base.acceptEncodingTypeRaw = json.optString("accept_encoding_type")
                .toLowerCase(Locale.US);
        base.acceptEncodingType = base.acceptEncodingTypeRaw;
        // Only "br" is rewritten; other unsupported values such as "deflate" are logged but kept,
        // and acceptEncodingTypeRaw always keeps the value as given.
        if (TextUtils.equals("br", base.acceptEncodingType))
        {
            LogUtil.e("BaseModel", "android platform not support [br] at this moment, fallback to [identity]");
            base.acceptEncodingType = "identity";
        }
        if (!TextUtils.equals("gzip", base.acceptEncodingType)
                && !TextUtils.equals("system", base.acceptEncodingType)
                && !TextUtils.equals("identity", base.acceptEncodingType))
        {
            LogUtil.w("BaseModel", "android platform only support [gzip]([system]) and [identity]");
        }
        base.headers = json.optJSONObject("http_header");

        base.skipHead = (short) json.optInt("skiphead");
        // Reads "urlverify" and falls back to "url_verify" when the first key is absent.
        base.urlVerify = json.optString("urlverify", json.optString("url_verify"));
        base.stage = json.optString("stage");
        String pcdn = json.optString("pcdn");
        // Accepts the string "1" or "true" in any letter case; anything else turns pcdn off.
        base.pcdn = TextUtils.equals(pcdn, "1") || Untitles.equalsIgnoreCase(pcdn, "true");
        base.availableSpaceLeft = json.optLong("available_space_left", -1);

        // Computed after type is final: true when the type is None or is not a valid base type.
        base.invalidInitType = DownloadType.None == base.type || !DownloadTypeUtil.isValidBaseType(base.type);
        // Runs last, so the log and the nulling act on the fully parsed configurl.
        checkUrl(base);
        return base;
    }

    public ConfigModel3 fetchConfig()
    {
        // When this model needs no config work, config is returned as it is, which is null unless
        // set earlier.
        if (DownloadTypeUtil.shouldDoConfig(this))
        {
            config = ConfigModel3.getInstance(projectid);
            // A cached config for the projectid is reused unless there is none or needrefresh is
            // set; in either of those cases a new one is created and fetched.
            if (config == null || needrefresh)
            {
                config = ConfigModel3.createAndFetch(this);
            }
            else
            {
                String message = config.useDefault ? "user default config" : "user local config";
                LogUtil.i(TAG, message);
            }
        }

        return config;
    }

    public boolean isOtherType()
    {
        // Also true without a project id or when the CDN is turned off, whatever type was parsed.
        return DownloadType.Other == type || notusecdn || TextUtils.isEmpty(projectid);
    }

    public boolean isListType()
    {
        return DownloadType.List == type || DownloadType.Update == type;
    }

    public boolean isPatchType()
    {
        return DownloadType.Gdl == type || DownloadType.Gph == type || DownloadType.Gsf == type || DownloadType.Patch == type;
    }

    public DownloadType getType()
    {
        return type;
    }

    public boolean noAcceptEncodingType()
    {
        return TextUtils.isEmpty(acceptEncodingType);
    }

    public boolean acceptIdentity()
    {
        return TextUtils.equals("identity", acceptEncodingType);
    }

    public boolean isAetValid()
    {
        // Also accepts compress and deflate, which parsing only warns about, and treats an empty
        // value as valid.
        return noAcceptEncodingType() || acceptIdentity() || TextUtils.equals("gzip", acceptEncodingType)
                || TextUtils.equals("system", acceptEncodingType) ||
                TextUtils.equals("compress", acceptEncodingType) ||
                TextUtils.equals("deflate", acceptEncodingType);
    }

    public boolean isOversea()
    {
        return oversea > 0;
    }

    public boolean useGroupCallback()
    {
        // True when either finish-callback threshold is positive, which the mergemode defaults
        // bring about.
        return (callbackFinishCount > 0 || callbackFinishInterval > 0);
    }

    /**
     * Logs a subset of the fields on one line at info level; headers, encoding and notification
     * settings are left out.
     */
    public void print()
    {
        String tag = "BaseModel";
        StringBuilder sb = new StringBuilder();
        sb.append("Params projectid=").append(projectid);
        sb.append(", wifionly=").append(wifionly);
        sb.append(", logopen=").append(logopen);
        sb.append(", oversea=").append(oversea);
        sb.append(", downloadid=").append(downloadid);
        sb.append(", threadnum=").append(threadnum);
        sb.append(", isrenew=").append(isrenew);
        sb.append(", type=").append(type);
        sb.append(", configurl=").append(configurl);
        sb.append(", chf=").append(chf);
        sb.append(", networkTimeout=").append(networkTimeout);
        sb.append(", connectTimeout=").append(connectTimeout);
        sb.append(", readTimeout=").append(readTimeout);
        sb.append(", dnsTimeout=").append(dnsTimeout);
        sb.append(", priority=").append(priority);
        sb.append(", rootpath=").append(rootpath);
        sb.append(", rooturi=").append(rooturi);
        sb.append(", callbackInterval=").append(callbackInterval);
        sb.append(", retry=").append(retry);
        sb.append(", failover=").append(failover);
        sb.append(", rammode=").append(rammode);
        sb.append(", ramlimit=").append(ramlimit);
        sb.append(", env=").append(env);
        sb.append(", needrefresh=").append(needrefresh);
        sb.append(", callbackFinishFilter=").append(callbackFinishFilter);
        sb.append(", callbackFinishInterval=").append(callbackFinishInterval);
        sb.append(", callbackFinishCount=").append(callbackFinishCount);
        sb.append(", mergemode=").append(mergemode);
        sb.append(", mergespace=").append(mergespace);
        sb.append(", mergemax=").append(mergemax);
        sb.append(", mergefile=").append(mergefile);
        sb.append(", dltFilelist=").append(dltFilelist);
        sb.append(", dltSize=").append(dltSize);
        sb.append(", dltCount=").append(dltCount);
        sb.append(", dltOffset=").append(dltOffset);
        LogUtil.i(tag, sb.toString());
    }
}
