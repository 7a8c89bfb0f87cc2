/*
 * Lazily created singleton that collects funnel logs, caches them and schedules their upload. init
 * must run first: it fixes the context and loads known project ids from the database, and until
 * then isDisabled() is true. sendDrpf validates a payload, records its project and optionally
 * fills it through DrpfPayloadBuilder. It then queues a save followed by an upload-alarm start,
 * while uploadDrpf queues the upload of cached logs. Both use one single-thread executor, so saves
 * and uploads run one at a time in submission order. Whether logging is enabled comes from the
 * main MCountAgent's upload config, which is read again on every check.
 */
package com.netease.mcount;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.storage.db.DrpfDbManager;
import com.netease.mcount.upload.EventUploader;
import com.netease.mcount.upload.PendingLog;
import com.netease.mcount.upload.UploadAlarm;
import com.netease.mcount.upload.UploadConfig;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.DrpfPayloadBuilder;
import com.netease.mcount.util.NetworkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 *
 * <p>
 * 漏斗日志代理类。
 * </p>
 *
 */
public class DRPFAgent {

    /**
     * 单例实例
     */
    private static volatile DRPFAgent instance;

    /**
     * 是否初始化的标志位
     */
    private boolean initialized;

    /**
     * 是否禁用的标志位
     */
    private boolean disabled;

    /**
     * 执行耗时任务的单线程
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 已知的项目id：包括数据库中已有的和本次插入过日志的
     */
    private final Set<String> projects = new HashSet<>();

    /**
     * 使用得全局的上下文
     */
    private Context appContext;

    /**
     * 更改构造访问域
     */
    private DRPFAgent() {
    }

    /**
     * <p>
     * 单例方法
     * </p>
     *
     * @return DRPFAgent单例
     */
    public static DRPFAgent getInst() {
        // Double-checked locking on a volatile field: the lock is taken only while the instance is
        // still null, and the inner check stops a second instance from being created.
        if (instance == null) {
            synchronized (DRPFAgent.class) {
                if (instance == null) {
                    instance = new DRPFAgent();
                }
            }
        }
        return instance;
    }

    /**
     *
     * <p>
     * 返回配置信息
     * </p>
     *
     * @return 配置信息
     */
    public UploadConfig getConfig() {
        // This falls back to a default UploadConfig when there is no main agent or it returns
        // null, so callers never get null; before init, appContext is still null and is passed on
        // as is.
        final MCountAgent agent = MCountAgent.getMainInst();
        if (agent == null) {
            return new UploadConfig();
        }
        final UploadConfig result = agent.getDRPFConfig(appContext);
        return result == null ? new UploadConfig() : result;
    }

    /**
     * @return 当前存在得项目id
     */
    public Set<String> getProjects() {
        // The live set is returned, not a copy, so callers see projects that sendDrpf adds later.
        return projects;
    }

    /**
     * 初始化方法，初始化{@link #appContext}，{@link #projects}
     *
     * @param context Context 上下文信息
     */
    public void init(Context context) {
        if (initialized) {
            CommonUtil.log("DRPFAgent: has inited, reinit ignore");
            return;
        }

        // 初始化等于true
        initialized = true;
        // 使用全局上下文
        appContext = context instanceof Activity ? context.getApplicationContext() : context;
        // 读取数据库中已有的项目id
        List<String> result = DrpfDbManager.getInstance(appContext).queryProjects();
        // Project ids are read from the database synchronously on the calling thread, before any
        // send can add more.
        CommonUtil.log("DRPFAgent: projects: " + result);
        projects.addAll(result);
    }

    /**
     * 判断是否禁用漏斗日志数据采集
     *
     * @return 禁用还是启用
     */
    public boolean isDisabled() {
        // Network availability is checked first, so while offline sendDrpf drops the log instead
        // of caching it, and uploads and alarm starts are skipped.
        if (!NetworkUtil.isNetworkAvailable()) {
            return true;
        }
        if (!initialized) {
            return true;
        }
        // 如果禁用即返回true
        if (disabled) {
            return true;
        } else {
            boolean isEnabled = getConfig().enabled;
            //如果已禁用，一些本在发送事件的地方就要取消掉。
            if (!isEnabled) {
                //取消掉日志上传定时闹钟。
                UploadAlarm.getInstance().cancelAlarmTask(appContext);
            }
            // Every check that finds the config disabled cancels the upload alarm again, so the
            // alarm stops on the next isDisabled() call after the config turns off.
            return !isEnabled;
        }
    }

    /**
     * 日志拼装发送方法，日志会先经过{@link DrpfPayloadBuilder}处理
     *
     * @param payload 漏斗日志
     * @param project String 产品线id
     * @param action  String 来源
     * @param method  String 类型
     */
    public void sendDrpf(JSONObject payload, String project, String action, String method) {
        // Defaults reportDefault to true, so the payload goes through
        // DrpfPayloadBuilder.fillReport.
        sendDrpf(payload, project, action, method, true);
    }

    /**
     * 日志拼装发送方法
     *
     * @param payload       漏斗日志
     * @param project       String 产品线id
     * @param action        String 来源
     * @param method        String 类型
     * @param reportDefault 是否先经过{@link DrpfPayloadBuilder}处理
     */
    public void sendDrpf(JSONObject payload, String project, String action, String method, boolean reportDefault) {
        CommonUtil.log("DRPFAgent: " + String.format("sendDrpf: %s, %s, %s", project, action, method));
        if (isDisabled()) {
            CommonUtil.log("DRPFAgent: sendDrpf: DRPF is disabled !!!");
        } else if (payload == null || TextUtils.isEmpty(project) || TextUtils.isEmpty(action) || TextUtils.isEmpty(method)) {
            CommonUtil.log("DRPFAgent: sendDrpf: json is null or project is empty or source is empty or type is empty");
        } else {
            // The project is recorded before fillReport runs, so it stays in projects even when
            // fillReport returns null and nothing is saved.
            projects.add(project);

            if (reportDefault) {
                payload = DrpfPayloadBuilder.fillReport(appContext, payload);
                if (payload == null) {
                    return;
                }
            }

            // The PendingLog is built on the caller's thread; only the save and the alarm start
            // are deferred to the executor.
            final PendingLog pendingLog = new PendingLog(method, action, project, payload);

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Saving comes before the alarm start so that isCacheEmpty already sees this
                    // log.
                    EventUploader.saveLog(appContext, pendingLog);
                    startUploadAlarmTask();
                }
            });
        }
    }

    /**
     * 设置是否禁用
     *
     * @param isDisabled boolean 禁用或启用
     */
    public void setDisabled(boolean isDisabled) {
        CommonUtil.log("DRPFAgent: setDisabled: " + isDisabled);
        this.disabled = isDisabled;
    }

    /**
     * 未禁用且日志缓存不为空时，启动上传定时任务
     */
    public void startUploadAlarmTask() {
        // This also runs on the executor after each save, so the network, init and config checks
        // are repeated at that point.
        if (isDisabled()) {
            return;
        }
        if (!EventUploader.isCacheEmpty(appContext)) {
            UploadAlarm.getInstance().startAlarmTask(appContext);
        }
    }

    /**
     * 在后台线程上传已缓存的漏斗日志
     */
    public void uploadDrpf() {
        CommonUtil.log("DRPFAgent: uploadDrpf");
        if (isDisabled()) {
            CommonUtil.log("DRPFAgent: uploadDrpf: DRPF is disabled !!!");
        } else {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    // This is queued behind any pending saves on the same single thread, so logs
                    // sent before this call are cached before the upload reads them.
                    EventUploader.uploadPendingLogs(appContext);
                }
            });
        }
    }
}
