/*
 * Keeps one agent per appKey and libTag, each with its own single-thread executor that runs all of
 * its background work in order. init records the application context, copies four config values
 * into the shared ConfigHolder and starts HttpRequests. It then queues a task that fetches and
 * saves the server config, loads the event mapping, removes expired logs, initialises DRPF and
 * posts client info. logEvent and saveClientLog fill in device fields on the caller's thread and
 * queue storage behind that task, followed by an immediate upload or a scheduled alarm.
 */
package com.netease.mcount;

import android.app.Activity;
import android.content.Context;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.net.HttpRequests;
import com.netease.mcount.request.ClientInfoRequest;
import com.netease.mcount.request.ConfigRequest;
import com.netease.mcount.runtime.AlarmScheduler;
import com.netease.mcount.runtime.ConfigHolder;
import com.netease.mcount.runtime.EventMappingLoader;
import com.netease.mcount.runtime.LogManager;
import com.netease.mcount.upload.UploadConfig;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.SystemInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * mcount 入口：每个 (appKey, libTag) 一个实例，主实例供 ClientLogAgent、DRPFAgent 使用。
 */
public class MCountAgent {

    /**
     * A concurrent map, so the first containsKey check in getInstance needs no lock.
     */
    private static final Map<String, MCountAgent> instances = new ConcurrentHashMap<String, MCountAgent>();

    private static volatile MCountAgent mainInst;

    private final String appKey;

    private final String libTag;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context appContext;

    private MCountAgent(String appKey, String libTag) {
        this.appKey = appKey;
        this.libTag = libTag;
    }

    public static MCountAgent getInstance(String appKey, String libTag) {
        String key = CommonUtil.joinKey(appKey, libTag);
        // Check, lock, then check again: two threads asking for the same key at once still end up
        // with a single agent, and both read it from the final get.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    instances.put(key, new MCountAgent(appKey, libTag));
                }
            }
        }
        return instances.get(key);
    }

    public static MCountAgent getMainInst() {
        return mainInst;
    }

    public void markMainInst() {
        mainInst = this;
    }

    /**
     * 拉取配置并保存，加载埋点映射，清理过期日志，初始化 DRPF，上报设备信息。
     */
    public void init(Context context, final MCountConfig mCountConfig) {
        // An Activity context is replaced by its application context so the Activity is not held;
        // other contexts are kept as given.
        appContext = context instanceof Activity ? context.getApplicationContext() : context;
        final ConfigHolder holder = ConfigHolder.getInstance(appKey, libTag);
        holder.uploadUrl = mCountConfig.getAppUniqueId();
        holder.uploadPath = mCountConfig.getAppChannel();
        holder.uploadToken = mCountConfig.getLoginChannel();
        holder.uploadHost = mCountConfig.getSubAppKey();
        HttpRequests.init(appContext, appKey);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A failed config fetch is only logged, and the remaining steps still run.
                try {
                    holder.saveConfig(appContext, new ConfigRequest(appContext, appKey, libTag).fetchConfig());
                } catch (Exception e) {
                    CommonUtil.log(appKey, libTag, "fetchConfig failed: " + e);
                }
                EventMappingLoader.loadMapping(appContext, appKey, libTag, mCountConfig.getMapFileName());
                LogManager.cleanExpiredLogs(appContext, appKey, libTag);
                DRPFAgent.getInst().init(appContext);
                try {
                    new ClientInfoRequest(appContext, appKey, libTag).post();
                } catch (Exception e) {
                    CommonUtil.log(appKey, libTag, "postClientInfo failed: " + e);
                }
            }
        });
    }

    public boolean isDisabled() {
        // Before init there is no context to read the config with, so the agent counts as
        // disabled.
        return appContext == null || !ConfigHolder.getInstance(appKey, libTag).loadConfig(appContext).enabled;
    }

    public void logEvent(Context context, String eventName, HashMap<String, Object> kvs) {
        EventRecord record = new EventRecord(eventName, kvs);
        record.setRawInfo(ClientLogAgent.getInst().getClientLogInfo());
        save(context, record, false);
    }

    public void saveClientLog(Context context, String content, boolean sendImmedi) {
        EventRecord record = new EventRecord("client_log", new JSONObject());
        record.setRawInfo(ClientLogAgent.getInst().getClientLogInfo(content));
        save(context, record, sendImmedi);
    }

    private void save(Context context, final EventRecord record, final boolean sendImmedi) {
        // Falls back to the given context when it has no application context.
        final Context ctx = context.getApplicationContext() == null ? context : context.getApplicationContext();
        record.setCarrier(SystemInfoUtil.getCarrierName(ctx));
        record.setNetworkType(SystemInfoUtil.getStatusCode(ctx));
        record.setVpn(SystemInfoUtil.getVpnStatus(ctx));
        record.setInstallTime(SystemInfoUtil.getAppUpdateTime(ctx));
        // Runs after any init task already queued, because the executor has one thread and runs
        // tasks in submission order.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                LogManager.saveLog(ctx, appKey, libTag, record);
                // With sendImmedi, upload happens right after saving; otherwise only the alarm is
                // started and the record waits for it.
                if (sendImmedi) {
                    LogManager.uploadLogs(ctx, appKey, libTag);
                } else {
                    AlarmScheduler.getInstance(appKey, libTag).startAlarmTask(ctx);
                }
            }
        });
    }

    public UploadConfig getDRPFConfig(Context context) {
        return ConfigHolder.getInstance(appKey, libTag).loadConfig(context).drpfConfig;
    }
}
