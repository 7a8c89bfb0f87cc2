package com.elravo.sdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.core.logs.Logger;
import com.elravo.sdk.ngplugin.loader.AppModeConfig;
import com.elravo.sdk.ngplugin.loader.PluginEnvironment;
import com.elravo.sdk.ngplugin.loader.PluginLoadListener;
import com.elravo.sdk.ngplugin.loader.PluginLoadResult;
import com.elravo.sdk.ngplugin.loader.PluginLoader;
import com.elravo.sdk.ngplugin.loader.PluginLanguage;
import com.elravo.sdk.ngplugin.inflater.DynamicTextInflater;
import com.elravo.sdk.ngplugin.dynamic.DynamicTextClient;
import com.elravo.sdk.ngplugin.dynamic.ResultCallback;
import com.elravo.sdk.ngplugin.dynamic.TextLanguage;
import com.elravo.sdk.ngplugin.dynamic.UrlPrefixBuilder;
import com.elravo.sdk.ngplugin.res.SoundBox;
import com.elravo.sdk.ngplugin.skin.SkinCallback;
import com.elravo.sdk.ngplugin.skin.SkinCheckInfo;
import com.elravo.sdk.ngplugin.skin.SkinResManager;
import com.elravo.sdk.ngplugin.skin.manager.SkinManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {

    private static final Map<String, PluginManager> INSTANCES = new ConcurrentHashMap<>();

    private final PluginLoader pluginLoader;
    private final SkinManager skinManager;
    private final SoundBox soundBox;
    private final String pluginKey;
    private final CopyOnWriteArrayList<SkinCallback> skinCallbacks;

    private boolean initialized = false;
    private SkinResManager skinResManager;
    private PluginLanguage languageConfig;
    private String appId;

    private PluginManager(String key) {
        this.pluginKey = key;
        this.soundBox = new SoundBox(key);
        this.pluginLoader = new PluginLoader(key);
        this.skinManager = new SkinManager(key);
        this.skinResManager = new SkinResManager(key);
        this.skinCallbacks = new CopyOnWriteArrayList<>();
        setDynamicTextSwitch(true);
    }

    private void initOnce(Context context) {
        if (!initialized) {
            Logger.init(context);
            Logger2.log("PluginManager首次创建，初始化NgPlugin对象");
            DynamicTextClient.getInstance().init(context);
            PluginEnvironment.init(context);
            initialized = true;
        } else {
            Logger2.log("PluginManager该NgPlugin对象已经初始化对象,不再重复初始化");
        }
    }

    private static void notifySkinFinish(final Activity activity, final CopyOnWriteArrayList<SkinCallback> skinCallbacks) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SkinCallback skinCallback : skinCallbacks) {
                    if (skinCallback != null) {
                        skinCallback.onFinish();
                    }
                }
                clearSkinCallbacks(skinCallbacks);
            }
        });
    }

    private static void clearSkinCallbacks(final CopyOnWriteArrayList<SkinCallback> skinCallbacks) {
        for (SkinCallback callback : skinCallbacks) {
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
            if (!INSTANCES.containsKey(key)) {
                synchronized (INSTANCES) {
                    if (!INSTANCES.containsKey(key)) {
                        Logger2.log("开始创建PluginManager对象");
                        PluginManager pluginManager = new PluginManager(key);
                        INSTANCES.put(key, pluginManager);
                    }
                }
            }
            return INSTANCES.get(key);
        } catch (Exception e) {
            Logger2.log("获取NgPlugin对象失败，返回一个空的NgPlugin对象");
            Logger2.logError(e);
            return new PluginManager("null");
        }
    }

    /**
     * 设置文案动态化的appMode，只接受1或2，其他值忽略
     *
     * @param appMode 1或2
     */
    public static void setDynamicTextAppMode(int appMode) {
        if (appMode == 1 || appMode == 2) {
            AppModeConfig.appMode = appMode;
        }
    }

    /**
     * 检测皮肤是否应用成功
     */
    public boolean getApplySkin() {
        return getSkinResManager().getApplySkin();
    }

    /**
     * 获取插件是否开启文案动态化
     */
    public synchronized boolean getDynamicTextSwitch() {
        return skinResManager.getDynamicTextSwitch();
    }

    /**
     * @return SkinManager
     */
    public SkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * @return 皮肤资源管理器SkinResManager
     */
    public SkinResManager getSkinResManager() {
        return skinResManager;
    }

    /**
     * @return SoundBox
     */
    public SoundBox getSoundBox() {
        return soundBox;
    }

    /**
     * 获取文案的Id值，兼容皮肤包，可以获取皮肤包中的文案值，皮肤包加载失败则获取该工程的字符串，若这个过程失败则返回空字符串
     *
     * @return 文案的string值，出错返回空字符串
     */
    public String getString(Context context, int id) {
        try {
            if (getSkinResManager() != null && getSkinResManager().getResources() != null) {
                return getSkinResManager().getResources().getString(id);
            } else {
                return context.getString(id);
            }
        } catch (Exception e) {
            Logger2.log("文案动态化接口根据id值获取string值失败");
            Logger2.logError(e);
            try {
                return context.getString(id);
            } catch (Exception e2) {
                Logger2.log("文案动态化接口根据id值获取原来string值失败");
                Logger2.logError(e2);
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
            if (getSkinResManager() != null && getSkinResManager().getResources() != null) {
                return getSkinResManager().getResources().getString(id, formatArgs);
            } else {
                return context.getString(id, formatArgs);
            }
        } catch (Exception e) {
            Logger2.log("文案动态化接口根据id值和格式字符串获取string值失败");
            Logger2.logError(e);
            try {
                return context.getString(id, formatArgs);
            } catch (Exception e2) {
                Logger2.log("文案动态化接口根据id值和格式字符串获取原来string值失败");
                Logger2.logError(e2);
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
            String result = getSkinResManager().getString(fieldName);
            return result;
        } catch (Exception e) {
            Logger2.log("文案动态化接口根据字段Name获取string值失败");
            Logger2.logError(e);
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
                           final SkinCallback skinCallback) {
        try {
            Logger2.log("开始初始化插件");
            Logger2.log("插件路径为：" + pluginName);
            initOnce(activity);
            skinResManager.init(activity, resources);
            if (skinCallback != null) {
                skinCallbacks.add(skinCallback);
            }
            if (pluginName == null || TextUtils.isEmpty(pluginName)) {
                Logger2.log("插件文件名为null或者为空字符串");
                skinResManager.setApplySkin(false);
                soundBox.loadSounds();
                if (skinCallback != null) {
                    skinCallback.onFinish();
                }
                return;
            }
            pluginLoader.load(activity, pluginName, languageConfig, info, new PluginLoadListener() {
                @Override
                public void onLoaded(boolean success, PluginLoadResult pluginLoadResult) {
                    Logger2.log("插件加载完成：" + success);
                    skinResManager.setApplySkin(success);
                    skinResManager.upgradeResource(activity, pluginLoadResult, languageConfig);
                    soundBox.loadSounds();
                    notifySkinFinish(activity, skinCallbacks);
                }
            });
            soundBox.init(activity);
        } catch (Exception e) {
            Logger2.log("初始化插件失败");
            Logger2.logError(e);
        }
    }

    /**
     * 创建多语言的弹窗
     */
    public View onCreatedViewGroup(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        try {
            Logger2.log("开始创建支持文案动态化的弹窗");
            LayoutInflater inflater = null;
            if (context != null) {
                inflater = LayoutInflater.from(context).cloneInContext(context);
                DynamicTextInflater.attach(inflater, pluginKey);
            }
            if (inflater != null) {
                return inflater.inflate(layoutId, root, attachToRoot);
            } else {
                return LayoutInflater.from(context).cloneInContext(context).inflate(layoutId, root, attachToRoot);
            }
        } catch (Exception e) {
            Logger2.log("创建支持文案动态化的弹窗失败，返回原来的弹窗");
            Logger2.logError(e);
            return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
        }
    }

    /**
     * 需要动态化的文案注册
     */
    public PluginHandler registerDynamic(Context context, String projectName, String version, String appId, TextLanguage textLanguage, ResultCallback callback) {
        try {
            Logger2.logInfo("registerDynamic Text");
            Logger2.logInfo("该模块的初始语言环境为: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
            Logger2.logInfo("开始注册文案动态化,项目名:" + projectName + " 版本号: " + version + " appId: " + appId);
            if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(version) || TextUtils.isEmpty(appId)) {
                Logger2.logInfo("由于文案动态化三个配置参数中存在null，文案动态化注册失败");
            } else if (TextUtils.isEmpty(this.appId) || !appId.equals(this.appId)) {
                this.appId = appId;
                Logger2.logInfo("该模块的初始语言环境为: language: " + textLanguage.getLanguage() + " region: " + textLanguage.getRegion());
                Logger2.logInfo("开始注册文案动态化,项目名:" + projectName + " 版本号: " + version + " appId: " + appId);
                initOnce(context);
                String urlPrefix = UrlPrefixBuilder.build(projectName);
                String url = urlPrefix + projectName + "&cv=" + version + "&cp=a" + "&app_id" + "=" + appId
                        + "&app_mode=" + AppModeConfig.appMode;
                DynamicTextClient.getInstance().register(true, url, textLanguage.getTextValue(), callback);
            }
            return new PluginHandler(pluginKey, projectName, version, appId);
        } catch (Exception e) {
            Logger2.log("文案动态化注册失败");
            Logger2.logError(e);
            return new PluginHandler(pluginKey, projectName, version, appId);
        }
    }

    public synchronized void reset() {
        initialized = false;
    }

    /**
     * default is true
     */
    public void setDynamicTextSwitch(boolean enable) {
        skinResManager.enableDynamicText(enable);
    }

    public void setPluginLanguage(String language, String region, String acceptLanguage) {
        languageConfig = new PluginLanguage(language, region, acceptLanguage);
    }

    public void updatePluginLanguage(String language, String region, String acceptLanguage) {
        PluginLanguage config = new PluginLanguage(language, region, acceptLanguage);
        try {
            languageConfig = config;
            skinResManager.updateLanguage(config);
        } catch (Exception e) {
            Logger2.log("更新插件语言失败");
            Logger2.logError(e);
        }
    }

    /**
     * 更新语言类型
     *
     * @param textLanguage 支持的语言类型
     */
    public void updateText(PluginHandler handler, TextLanguage textLanguage) {
        try {
            Logger2.log("文案动态化开始更新语言，需要更新的语言类型为: " + textLanguage.getTextValue());
            //handler不为空时，更新文案动态化集合的语言类型
            if (handler != null) {
                DynamicTextClient.getInstance().updateLanguage(handler.getUrlKey(), textLanguage.getTextValue());
            }
        } catch (Exception e) {
            Logger2.log("文案动态化更新语言失败");
            Logger2.logError(e);
        }
    }

}
