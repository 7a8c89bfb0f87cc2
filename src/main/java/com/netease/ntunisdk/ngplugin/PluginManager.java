/*
 * Keeps one PluginManager per key in a static map, and each owns a PluginFile, a SkinManager and a
 * queue of skin callbacks. initPlugin hands the plugin file to PluginFile; when that reports
 * completion, it swaps the skin resources and runs the queued callbacks on the UI thread. The
 * getString overloads prefer skin resources and fall back to the app's own strings.
 * registerDynamic and updateText pass dynamic-text settings to the shared TextCache, and the
 * static setters change settings for the whole process, not for one instance.
 */
package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginCore;
import com.netease.ntunisdk.ngplugin.core.PluginFile;
import com.netease.ntunisdk.ngplugin.core.PluginFileCallBack;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {

    /**
     * A concurrent map, so lookups need no lock; creation is guarded separately in getInstance.
     */
    private static final Map<String, PluginManager> INSTANCES = new ConcurrentHashMap<>();

    private final PluginFile pluginFile;
    private final SkinManager skinManager;
    private final String pluginKey;
    /**
     * A copy-on-write list: iteration in notifySkinFinish walks a snapshot, so adding or removing
     * entries during the loop does not throw.
     */
    private final CopyOnWriteArrayList<PluginCallback> skinCallbacks;

    /**
     * This flag is per instance, but initOnce sets up the shared TextCache and PluginCore, so each
     * new key repeats that global setup once.
     */
    private boolean initialized = false;
    /**
     * Stays null until setPluginLanguage or updatePluginLanguage runs; initPlugin passes whatever
     * is current to PluginFile.
     */
    private PluginLanguage languageConfig;
    /**
     * Holds the last registered appId; registerDynamic registers again only when a different
     * non-empty appId arrives.
     */
    private String appId;

    private PluginManager(String key) {
        this.pluginKey = key;
        this.pluginFile = new PluginFile(key);
        this.skinManager = new SkinManager(key);
        this.skinCallbacks = new CopyOnWriteArrayList<>();
        // Dynamic text starts enabled for every new instance until setDynamicTextSwitch(false) is
        // called.
        setDynamicTextSwitch(true);
    }

    private void initOnce(Context context) {
        // Guarded only by this flag; after reset, the next initPlugin or registerDynamic repeats
        // the global setup.
        if (!initialized) {
            PluginLogger.d("PluginManager首次创建，初始化NgPlugin对象");
            TextCache.getInstance().initConfig(context);
            PluginCore.init(context);
            initialized = true;
        } else {
            PluginLogger.d("PluginManager该NgPlugin对象已经初始化对象,不再重复初始化");
        }
    }

    private static void notifySkinFinish(final Activity activity, final CopyOnWriteArrayList<PluginCallback> skinCallbacks) {
        // Moves to the UI thread whichever thread reports completion, so the callbacks can touch
        // views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PluginCallback skinCallback : skinCallbacks) {
                    if (skinCallback != null) {
                        skinCallback.onFinish();
                    }
                }
                // Emptying the queue after the loop makes each callback fire once; if a second
                // initPlugin queues a callback before this runs, the first completion fires both
                // and the second completion finds the queue empty.
                clearPluginCallbacks(skinCallbacks);
            }
        });
    }

    private static void clearPluginCallbacks(final CopyOnWriteArrayList<PluginCallback> skinCallbacks) {
        // Removing while iterating is allowed because the iterator walks a snapshot.
        for (PluginCallback callback : skinCallbacks) {
            skinCallbacks.remove(callback);
        }
    }

    /**
     * 获取NgPlugin模块的实例
     *
     * @param key 用于区分不同模块的PluginManager，也用于对应的模块获取对应的PluginManager
     * @return pluginManager 可能是新创建的对象，也有可能是同一个key下获取的同一个pluginManager
     */
    public static PluginManager getInstance(String key) {
        try {
            // Double-checked creation: the unlocked check skips the lock on hits, and the locked
            // recheck stops two threads from creating two managers for one key.
            if (!INSTANCES.containsKey(key)) {
                synchronized (INSTANCES) {
                    if (!INSTANCES.containsKey(key)) {
                        PluginLogger.d("开始创建PluginManager对象");
                        PluginManager pluginManager = new PluginManager(key);
                        INSTANCES.put(key, pluginManager);
                    }
                }
            }
            // A null key makes ConcurrentHashMap throw; the catch then returns a fresh manager
            // keyed "null", which is not stored, so every such call gets a new one.
            return INSTANCES.get(key);
        } catch (Exception e) {
            PluginLogger.d("获取NgPlugin对象失败，返回一个空的NgPlugin对象");
            PluginLogger.logStackTrace(e);
            return new PluginManager("null");
        }
    }

    /**
     * 设置文案动态化的appMode，只接受1或2，其他值忽略
     *
     * @param appMode 1或2
     */
    public static void setDynamicTextAppMode(int appMode) {
        // Other values, such as the 0 that updateConfig passes for a missing appMode, leave
        // TEXT_APP_MODE unchanged.
        if (appMode == 1 || appMode == 2) {
            PluginConstant.TEXT_APP_MODE = appMode;
        }
    }

    /**
     * 设置文案服务器标识 (SdkNgplugin 启动时), 为空时不修改
     */
    public static void setTextServerFlag(Context context, String flag) {
        TextCache.getInstance().setTextServerFlag(flag);
        if (context != null) {
            TextCache.getInstance().initConfig(context);
        }
    }

    public static void setPublishArea(int publishArea) {
        TextCache.getInstance().setPublishArea(publishArea);
    }

    /**
     * 游戏经 extendFunc("updateConfig") 更新文案配置
     */
    public static void updateConfig(JSONObject config) {
        setDynamicTextAppMode(config.optInt("appMode", 0));
        // A missing textServerFlag is passed on as an empty string.
        TextCache.getInstance().setTextServerFlag(config.optString("textServerFlag"));
        // publishArea is forwarded only when present, so an absent key keeps the current area; the
        // -1 default applies only to a non-numeric value.
        if (config.has("publishArea")) {
            setPublishArea(config.optInt("publishArea", -1));
        }
    }

    /**
     * 检测皮肤是否应用成功
     */
    public boolean getApplySkin() {
        return skinManager.getApplySkin();
    }

    /**
     * 获取插件是否开启文案动态化
     */
    public synchronized boolean getDynamicTextSwitch() {
        return skinManager.getDynamicTextSwitch();
    }

    /**
     * @return SkinManager
     */
    public SkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * 获取文案的Id值，兼容皮肤包，可以获取皮肤包中的文案值，皮肤包加载失败则获取该工程的字符串，若这个过程失败则返回空字符串
     *
     * @return 文案的string值，出错返回空字符串
     */
    public String getString(Context context, int id) {
        try {
            // Skin resources take precedence when present; an id missing there throws, the catch
            // retries the app's own string, and an empty string is the last resort.
            if (skinManager.getResources() != null) {
                return skinManager.getResources().getString(id);
            } else {
                return context.getString(id);
            }
        } catch (Exception e) {
            PluginLogger.d("文案动态化接口根据id值获取string值失败");
            PluginLogger.logStackTrace(e);
            try {
                return context.getString(id);
            } catch (Exception e2) {
                PluginLogger.d("文案动态化接口根据id值获取原来string值失败");
                PluginLogger.logStackTrace(e2);
                return "";
            }
        }
    }

    /**
     * 获取文案的Id值对应的格式字符串，兼容皮肤包，可以获取皮肤包中的文案值，皮肤包加载失败则获取该工程的字符串，若这个过程失败则返回空字符串
     *
     * @return 文案的string值，出错返回空字符串
     */
    public String getString(Context context, int id, Object... formatArgs) {
        try {
            if (skinManager.getResources() != null) {
                // Uses the same fallback chain as the overload above, with formatArgs applied by
                // whichever Resources answers.
                return skinManager.getResources().getString(id, formatArgs);
            } else {
                return context.getString(id, formatArgs);
            }
        } catch (Exception e) {
            PluginLogger.d("文案动态化接口根据id值和格式字符串获取string值失败");
            PluginLogger.logStackTrace(e);
            try {
                return context.getString(id, formatArgs);
            } catch (Exception e2) {
                PluginLogger.d("文案动态化接口根据id值和格式字符串获取原来string值失败");
                PluginLogger.logStackTrace(e2);
                return "";
            }
        }
    }

    /**
     * 根据字段名获取文案，若这个过程失败则返回空字符串
     *
     * @return 文案的string值，出错返回空字符串
     */
    public String getString(Context context, String fieldName) {
        try {
            // Any exception from the skin lookup gives an empty string; unlike the id overloads,
            // there is no fallback to the app's own strings.
            String result = skinManager.getString(fieldName);
            return result;
        } catch (Exception e) {
            PluginLogger.d("文案动态化接口根据字段Name获取string值失败");
            PluginLogger.logStackTrace(e);
            return "";
        }
    }

    /**
     * 插件模块初始化接口
     *
     * @param resources，插件模块的Resources对象
     * @param pluginName，插件名字
     * @param info,用于检测插件是否支持该模块使用
     */
    public void initPlugin(final Activity activity, Resources resources, String pluginName, SkinCheckInfo info,
                           final PluginCallback skinCallback) {
        try {
            PluginLogger.d("开始初始化插件");
            PluginLogger.d("插件路径为：" + pluginName);
            initOnce(activity);
            skinManager.init(activity, resources);
            // Without a file name, the skin is marked as not applied and the callback fires
            // synchronously on the caller's thread instead of being queued.
            if (pluginName == null || TextUtils.isEmpty(pluginName)) {
                PluginLogger.d("插件文件名为null或者为空字符串");
                skinManager.setApplySkin(false);
                if (skinCallback != null) {
                    skinCallback.onFinish();
                }
                return;
            }
            // queued for the skin's load only: without a skin the callback has run already
            if (skinCallback != null) {
                skinCallbacks.add(skinCallback);
            }
            // languageConfig is read at call time, so a later setPluginLanguage does not affect a
            // load already started.
            pluginFile.init(activity, pluginName, languageConfig, info, new PluginFileCallBack() {
                @Override
                public void onFinish(boolean success, PluginInfo pluginInfo) {
                    PluginLogger.d("插件加载完成：" + success);
                    // A failed load passes null instead of pluginInfo; the queued callbacks are
                    // notified whether or not loading succeeded.
                    skinManager.upgradeResource(activity, success ? pluginInfo : null);
                    notifySkinFinish(activity, skinCallbacks);
                }
            });
        } catch (Exception e) {
            PluginLogger.d("初始化插件失败");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * 创建多语言的弹窗
     */
    public View onCreatedViewGroup(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        try {
            PluginLogger.d("开始创建支持文案动态化的弹窗");
            LayoutInflater inflater = null;
            if (context != null) {
                // cloneInContext gives a private inflater, so setting Factory2 leaves the
                // context's own inflater untouched, which accepts a factory only once.
                inflater = LayoutInflater.from(context).cloneInContext(context);
                inflater.setFactory2(new SkinFactory2(pluginKey));
            }
            if (inflater != null) {
                return inflater.inflate(layoutId, root, attachToRoot);
            } else {
                return LayoutInflater.from(context).cloneInContext(context).inflate(layoutId, root, attachToRoot);
            }
        } catch (Exception e) {
            PluginLogger.d("创建支持文案动态化的弹窗失败，返回原来的弹窗");
            PluginLogger.logStackTrace(e);
            // On failure a plain inflater is used, so the views are created without the
            // SkinFactory2 factory.
            return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
        }
    }

    /**
     * 需要动态化的文案注册
     */
    public PluginHandler registerDynamic(Context context, String projectName, String version, String appId, DynamicTextLanguage textLanguage, PluginCallback callback) {
        try {
            PluginLogger.d("registerDynamic Text");
            PluginLogger.d("该模块的初始语言环境为: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
            PluginLogger.d("开始注册文案动态化,项目名:" + projectName + " 版本号: " + version + " appId: " + appId);
            // An empty field only logs and skips registration, yet a handler built from the same
            // values is still returned.
            if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(version) || TextUtils.isEmpty(appId)) {
                PluginLogger.d("由于文案动态化三个配置参数中存在null，文案动态化注册失败");
            } else if (TextUtils.isEmpty(this.appId) || !appId.equals(this.appId)) {
                this.appId = appId;
                PluginLogger.d("该模块的初始语言环境为: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
                PluginLogger.d("开始注册文案动态化,项目名:" + projectName + " 版本号: " + version + " appId: " + appId);
                initOnce(context);
                // register receives the url key of a handler built from these values, and
                // updateText later passes a handler's getUrlKey to updateRegion.
                String url = new PluginHandler(pluginKey, projectName, version, appId).getUrlKey();
                TextCache.getInstance().register(context, true, url, textLanguage.getTextValue(), callback);
            }
            return new PluginHandler(pluginKey, projectName, version, appId);
        } catch (Exception e) {
            PluginLogger.d("文案动态化注册失败");
            PluginLogger.logStackTrace(e);
            // Even on failure a handler is returned, so callers get an object rather than null.
            return new PluginHandler(pluginKey, projectName, version, appId);
        }
    }

    public synchronized void reset() {
        // Only clears the flag; cached instances, queued callbacks and the stored appId stay as
        // they are.
        initialized = false;
    }

    /**
     * default is true
     */
    public void setDynamicTextSwitch(boolean enable) {
        skinManager.enableDynamicText(enable);
    }

    public void setPluginLanguage(String language, String region, String acceptLanguage) {
        // Takes effect on the next initPlugin; updatePluginLanguage also pushes the language to
        // the SkinManager.
        languageConfig = new PluginLanguage(language, region, acceptLanguage);
    }

    public void updatePluginLanguage(String language, String region, String acceptLanguage) {
        PluginLanguage config = new PluginLanguage(language, region, acceptLanguage);
        try {
            // The language is stored before the SkinManager call, so later loads use it even if
            // updateLanguage throws.
            languageConfig = config;
            skinManager.updateLanguage(config);
        } catch (Exception e) {
            PluginLogger.d("更新插件语言失败");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * 更新语言类型
     *
     * @param textLanguage 支持的语言类型
     */
    public void updateText(PluginHandler handler, DynamicTextLanguage textLanguage) {
        try {
            PluginLogger.d("文案动态化开始更新语言，需要更新的语言类型为: " + textLanguage.getTextValue());
            //handler不为空时，更新文案动态化集合的语言类型
            if (handler != null) {
                TextCache.getInstance().updateRegion(handler.getUrlKey(), textLanguage.getTextValue());
            }
        } catch (Exception e) {
            PluginLogger.d("文案动态化更新语言失败");
            PluginLogger.logStackTrace(e);
        }
    }

}
