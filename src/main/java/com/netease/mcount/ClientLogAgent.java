/*
 * Lazily created singleton front end for client logging. One of the two init overloads installs a
 * ClientLogHandle, which then answers the property, transaction and log-info queries. Event and
 * log calls go to the main MCountAgent returned by MCountAgent.getMainInst(). The first init call
 * wins and later calls of either overload are ignored. Until a handle is installed, the getters
 * return fixed fallbacks and isDisabled() is true, so every logging method drops its input. The
 * save methods build a JSON event string through CommonUtil and pass it to saveClientLog, which
 * checks isDisabled(), the context and the main agent before handing the string over.
 */
package com.netease.mcount;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.clientlog.ClientLogAgent2;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.clientlog.TransactionState;
import com.netease.mcount.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * <p>
 * 客户端日志采集代理。
 * </p>
 *
 */
public class ClientLogAgent {

    /**
     * 单例实例
     */
    private static volatile ClientLogAgent instance;

    /**
     * 是否初始化的标志位
     */
    private boolean initialized;

    /**
     * 是否禁用的标志位
     */
    private boolean disabled;

    /**
     * 客户端日志处理类
     */
    private ClientLogHandle clientLogHandle;

    /**
     * 更改构造访问域
     */
    private ClientLogAgent() {
    }

    /**
     * <p>
     * 单例方法
     * </p>
     *
     * @return ClientLogAgent单例
     */
    public static ClientLogAgent getInst() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // creating two instances; volatile on the field makes the fully built object visible to
        // other threads.
        if (instance == null) {
            synchronized (ClientLogAgent.class) {
                if (instance == null) {
                    instance = new ClientLogAgent();
                }
            }
        }
        return instance;
    }

    /**
     * 获取由处理类包装的客户端日志信息
     */
    JSONObject getClientLogInfo() {
        // A null url is passed through to the handle's wrapClientLogInfo.
        return getClientLogInfo(null);
    }

    /**
     * 获取由处理类包装的客户端日志信息，未初始化时返回空对象
     * @param url url
     */
    JSONObject getClientLogInfo(String url) {
        // Before any init call there is no handle, so an empty JSONObject is returned rather than
        // null.
        if (clientLogHandle == null) {
            return new JSONObject();
        } else {
            return clientLogHandle.wrapClientLogInfo(url);
        }
    }

    /**
     * <p>
     * 取不到或无法解析为整数则返回默认值
     * </p>
     *
     * @param key        指标名称
     * @param defaultInt 默认值
     * @return 指标对应的数值
     */
    public int getPropInt(String key, int defaultInt) {
        // Null is passed as the default so that a missing value can be told apart from a present
        // one, and the caller's int default is applied here instead of being turned into a string.
        String propStr = getPropStr(key, null);
        if (propStr == null) {
            return defaultInt;
        }
        try {
            // For example "42" gives 42, while "4.2", "abc" or a number beyond int range throws
            // NumberFormatException and falls back to defaultInt.
            return Integer.parseInt(propStr);
        } catch (Exception e) {
            return defaultInt;
        }
    }

    /**
     * 取不到则返回空字符串
     */
    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    /**
     * <p>
     * 取不到则返回默认值
     * </p>
     *
     * @param key        指标名称
     * @param defaultStr 默认值
     * @return 指标对应的数值
     */
    public String getPropStr(String key, String defaultStr) {
        if (clientLogHandle == null) {
            return defaultStr;
        } else {
            return clientLogHandle.getPropStr(key, defaultStr);
        }
    }

    /**
     * 获取transactionId，未初始化时返回空字符串
     */
    public String getTransId() {
        if (clientLogHandle == null) {
            return "";
        } else {
            return clientLogHandle.getTransId();
        }

    }

    /**
     * 获取uniTransactionId，未初始化时返回null
     */
    public String getUniTransactionId(){
        if (clientLogHandle == null) {
            return null;
        } else {
            return clientLogHandle.getUniTransactionId();
        }
    }

    /**
     * 初始化方法，初始化主MCountAgent并使用默认实现的日志处理类
     *
     * @param context      Context 上下文信息
     * @param mCountConfig 主MCountAgent的配置
     */
    public void init(Context context, MCountConfig mCountConfig) {
        CommonUtil.log("ClientLogAgent: init default");
        // This flag is shared with the other init overload: whichever is called first installs the
        // handle, and every later call of either overload only logs a message.
        if (initialized) {
            CommonUtil.log("ClientLogAgent: has inited, reinit ignore");
        } else {
            initialized = true;
            // The MCountAgent keyed by the config's appKey and libTag is marked as main before it
            // is initialized; clientLogHandle is assigned last, so isDisabled() keeps returning
            // true until these steps have run.
            final MCountAgent agent = MCountAgent.getInstance(mCountConfig.getAppKey(), mCountConfig.getLibTag());
            agent.markMainInst();
            agent.init(context, mCountConfig);
            clientLogHandle = new ClientLogAgent2(context);
        }
    }

    /**
     * 初始化方法，用实现过的日志保存类
     *
     * @param clientLogAgent 实现过的日志保存处理的实例类
     */
    public void init(ClientLogHandle clientLogAgent) {
        CommonUtil.log("ClientLogAgent: init custom");
        if (initialized) {
            CommonUtil.log("ClientLogAgent: has inited, reinit ignore");
        } else {
            initialized = true;
            // No MCountAgent is created here, so isDisabled() returns true while
            // MCountAgent.getMainInst() is null.
            clientLogHandle = clientLogAgent;
        }
    }

    /**
     * 判断是否禁用客户端日志采集：未初始化、主MCountAgent不存在或已禁用、本类已禁用或处理类未启用时均视为禁用
     *
     * @return 禁用还是启用
     */
    public boolean isDisabled() {
        if (clientLogHandle == null) {
            return true;
        }
        // This class's own disabled flag is independent of the MCountAgent's; either one being
        // set, or a handle whose isEnabled() is false, turns client logging off.
        final MCountAgent agent = MCountAgent.getMainInst();
        if (agent == null) {
            return true;
        } else if (agent.isDisabled()) {
            return true;
        }
        return this.disabled || !clientLogHandle.isEnabled();
    }

    /**
     * 记录常规事件
     *
     * @param context   Context
     * @param eventName String 事件名称
     * @param kvs       事件参数
     */
    public void logMCountEvent(final Context context, final String eventName, final HashMap<String, Object> kvs) {
        if (isDisabled()) {
            CommonUtil.log("ClientLogAgent: logMCountEvent: ClientLog is disabled !!!");
        } else {
            CommonUtil.log("ClientLogAgent: logMCountEvent: " + eventName + " " + kvs);
            // The main agent is looked up again instead of reusing the one checked in
            // isDisabled(), and a null result returns silently.
            final MCountAgent agent = MCountAgent.getMainInst();
            if (agent == null) {
                return;
            }
            agent.logEvent(context, eventName, kvs);
        }
    }

    /**
     * 记录页面切换事件
     *
     * @param context  Context
     * @param pageName String 切换到的页面名称
     */
    public void logPageSwitch(Context context, final String pageName) {
        // A null or empty page name is dropped without a log message, unlike savePageSwitch, which
        // logs one.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        final HashMap<String, Object> kvs = new HashMap<>();
        kvs.put("page_name", pageName);
        logMCountEvent(context, "page", kvs);
    }

    /**
     * 记录点击事件
     *
     * @param context    Context
     * @param pageName   String 当前页面
     * @param clickLabel String 点击区域、按钮等
     */
    public void logViewClickedEvent(Context context, final String pageName, final String clickLabel) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(clickLabel)) {
            return;
        }
        final HashMap<String, Object> kvs = new HashMap<>();
        kvs.put("page_name", pageName);
        kvs.put("button_name", clickLabel);
        logMCountEvent(context, "click", kvs);
    }

    /**
     * @see #saveViewClickedEvent(Context, String, String, String, Map)
     */
    public void saveViewClickedEvent(final Context context, String action, final String pageName, final String clickName) {
        saveViewClickedEvent(context, action, pageName, clickName, null);
    }

    /**
     * 保存点击事件日志
     *
     * @param context   context
     * @param action    事件名前缀
     * @param pageName  String 当前页面
     * @param clickName String 点击区域、按钮等
     * @param kvs       额外参数
     */
    public void saveViewClickedEvent(final Context context, String action, final String pageName, final String clickName, final Map<String, Object> kvs) {
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(clickName)) {
            // The event name is action-click-pageName; for example action "home" and pageName
            // "main" give "home-click-main", and a null action is formatted as "null".
            String event = String.format("%s-%s-%s", action, "click", pageName);
            final HashMap<String, Object> kv = new HashMap<>();
            kv.put("page_name", pageName);
            kv.put("button_name", clickName);
            final JSONObject jo = CommonUtil.buildEventJson(event, "click", kv);
            // kvs is null when this is called through the four-argument overload, and it is passed
            // to mergeExtra as is.
            CommonUtil.mergeExtra(jo, kvs);
            saveClientLog(context, jo.toString());
        } else {
            CommonUtil.log("ClientLogAgent: saveViewClickedEvent: pageName or clickName is empty!!!");
        }
    }

    public void savePageSwitch(final Context context, String action, final String pageName, final Map<String, Object> kvs) {
        if (TextUtils.isEmpty(pageName)) {
            CommonUtil.log("ClientLogAgent: savePageSwitch: pageName is empty!!!");
            return;
        }
        // Same naming scheme as clicks: action "home" and pageName "detail" give
        // "home-page-detail".
        String event = String.format("%s-%s-%s", action, "page", pageName);
        final HashMap<String, Object> kv = new HashMap<>();
        kv.put("page_name", pageName);
        final JSONObject jo = CommonUtil.buildEventJson(event, "page", kv);
        CommonUtil.mergeExtra(jo, kvs);
        saveClientLog(context, jo.toString());
    }

    public void savePageSwitch(final Context context, String action, final String pageName) {
        savePageSwitch(context, action, pageName, null);
    }

    public void saveServerApi(final Context context, String action, final String url, final Object[] kvs, final Map<String, Object> extra) {
        if (TextUtils.isEmpty(url)) {
            CommonUtil.log("ClientLogAgent: saveServerApi: url is empty!!!");
            return;
        }
        // The api part of the event name comes from CommonUtil.getApiFromUrl, and a url for which
        // it yields an empty result is dropped.
        String api = CommonUtil.getApiFromUrl(url);
        if (TextUtils.isEmpty(api)) {
            CommonUtil.log("ClientLogAgent: saveServerApi: api is empty!!!");
            return;
        }
        // 键值对数组必须成对出现
        if (kvs == null || kvs.length % 2 != 0) {
            // A null array is rejected too, so callers with no pairs must pass an empty array;
            // {"code", 200} is accepted, while {"code", 200, "msg"} is dropped without a log
            // message.
            return;
        }
        final Map<String, Object> kv = CommonUtil.toMap(kvs);
        // A "step" entry in extra replaces the generated name, so step 3 gives event "3";
        // otherwise action "home" and api "user" give "home-api-user".
        String event = (extra != null && extra.containsKey("step")) ? String.valueOf(extra.get("step")) : String.format("%s-%s-%s", action, "api", api);
        HashMap<String, Object> kvMap = new HashMap<>();
        kvMap.put("url", url);
        // url is put first, so a "url" key among the pairs overrides it.
        kvMap.putAll(kv);
        final JSONObject jo = CommonUtil.buildEventJson(event, "api", kvMap);
        // extra is still merged into the event even when it supplied the step name.
        CommonUtil.mergeExtra(jo, extra);
        saveClientLog(context, jo.toString());
    }

    public void saveClientLog(final Context context, final String content) {
        // Defaults to sending immediately.
        saveClientLog(context, content, true);
    }

    /**
     * 通过主MCountAgent保存客户端日志
     *
     * @param context    Context
     * @param content    发送或者保存的json字符串
     * @param sendImmedi 是否实时发送
     */
    public void saveClientLog(final Context context, final String content, final boolean sendImmedi) {
        // The disabled check comes first, so nothing is logged for the content while disabled; a
        // null context is then rejected before the main agent is looked up.
        if (isDisabled()) {
            CommonUtil.log("ClientLogAgent: saveClientLog: ClientLog is disabled !!!");
            return;
        }
        if (context == null) {
            return;
        }
        CommonUtil.log("ClientLogAgent: saveClientLog: " + content);
        final MCountAgent agent = MCountAgent.getMainInst();
        if (agent == null) {
            return;
        }
        agent.saveClientLog(context, content, sendImmedi);
    }

    /**
     * @see #saveClientLog(Context, String, boolean)
     */
    public void saveClientLog(final Context context, final Map<String, Object> kvs) {
        saveClientLog(context, new JSONObject(kvs).toString());
    }

    /**
     * 设置客户端日志url
     *
     * @param url url
     */
    public void setClientLogUrl(final String url) {
        CommonUtil.log("ClientLogAgent: setClientLogUrl: " + url);
        // The url is stored as the transaction id on the shared TransactionState singleton, and
        // this works without any init call.
        TransactionState.getInstance().setTransactionId(url);
    }

    /**
     * 设置是否禁用客户端日志，不影响mcount的使用
     *
     * @param isDisabled boolean 禁用或启用
     */
    public void setDisabled(boolean isDisabled) {
        CommonUtil.log("ClientLogAgent: setDisabled: " + isDisabled);
        // Only this class's flag changes; the MCountAgent's own disabled state is untouched, and
        // isDisabled() checks both.
        this.disabled = isDisabled;
    }

    /**
     * 开始生成新的transaction
     */
    public void startUniTransaction() {
        // Before init this is a silent no-op.
        if (clientLogHandle == null) {
            return;
        }
        clientLogHandle.startUniTransaction();
    }
}
