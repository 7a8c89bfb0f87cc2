/*
 * Keeps two Resources views for one plugin, the host-app resources wrapped in TextResources and
 * optional skin resources wrapped in PluginResources, and routes every lookup to one of them
 * according to the applySkin flag. init must run first: it builds the origin view and records the
 * host package name, which later skin loading and name-based lookups depend on. upgradeResource
 * then installs or switches off a skin from a PluginInfo. The skin switch, the dynamic-text switch
 * and the locale are pushed into whichever wrappers exist whenever they change. The int-id helpers
 * reach this plugin's manager through PluginManager and turn lookup failures into null.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.core.PluginResources;
import com.netease.ntunisdk.ngplugin.dynamic.TextResources;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SkinManager {

    /**
     * 字体在assets中的存放位置
     */
    private static final String SKIN_FONT_PATH_IN_ASSETS = "fonts/font.ttf";

    /**
     * MPAY默认皮肤配置
     */
    public static final String MPAY_SKIN_DEFAULT = "default";

    /**
     * 标识是否被强制关闭皮肤资源了，每次创建SkinManager时重置
     */
    private static AtomicBoolean forceShutdownSkin;

    /**
     * Read when a wrapper is created in init or setSkinResourcesManager, and pushed into existing
     * wrappers by enableDynamicText and upgradeResource.
     */
    private final AtomicBoolean dynamicTextSwitch = new AtomicBoolean(false);

    boolean mSkinLoaded = false;

    private Context mContext;

    private Resources originResources;
    private Resources skinResources;

    private String originPackageName;
    private String skinPackageName;

    private final String pluginKey;

    /**
     * Selects skinResources over originResources in the getters; it is set even when skinResources
     * is still null.
     */
    private final AtomicBoolean applySkin = new AtomicBoolean(false);

    /**
     * 皮肤版本是否通过验证
     */
    private boolean skinVersionVerify = false;

    private boolean hasInit = false;

    // 字体
    private Typeface skinTypeface;

    private PluginLanguage pluginLanguage;

    public SkinManager(String pluginKey) {
        forceShutdownSkin = new AtomicBoolean(false);
        this.pluginKey = pluginKey;
    }

    public Typeface getTypeface() {
        return skinTypeface;
    }

    public AssetManager getAssetManager() {
        // Falls back to the origin assets only when the skin flag is off; with the flag on and no
        // skin loaded this dereferences null.
        return applySkin.get() ? getSkinResources().getAssets() : getOriginResources().getAssets();
    }

    /**
     * 获取一个主题资源需要当前应用的资源获取后拷贝，不支持返回null
     */
    public Resources.Theme getTheme(Resources.Theme theme) {
        // Copies the caller's theme attributes into a new theme built from the skin resources, so
        // styled attributes resolve against the skin; without an applied skin the caller gets null
        // and keeps its own theme.
        if (applySkin.get() && skinResources != null) {
            Resources.Theme currentTheme = skinResources.newTheme();
            currentTheme.setTo(theme);
            return currentTheme;
        }
        return null;
    }

    public Resources getResources() {
        return applySkin.get() ? getSkinResources() : getOriginResources();
    }

    public Resources getOriginResources() {
        return originResources;
    }

    public Resources getSkinResources() {
        return skinResources;
    }

    public void disableSkin() {
    }

    public void init(Context context, Resources res) {
        // Later calls are ignored once init has succeeded; a null context leaves hasInit false, so
        // init can be retried.
        if (hasInit) {
            return;
        }
        if (context != null) {
            // Restores the persisted force-shutdown choice before anything else reads the shared
            // flag.
            forceShutdownSkin.set(SkinUtils.getForceShutdownSkin(context));
            // res is dereferenced here, so a non-null context requires a non-null res; only its
            // metrics, configuration and itself are passed on, while assets come from the
            // application context.
            originResources = new TextResources(context.getApplicationContext().getAssets(),
                    res.getDisplayMetrics(), res.getConfiguration(), res, dynamicTextSwitch.get());
            try {
                originPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                PluginLogger.detail("SkinResourcesManager application package name get failed");
                PluginLogger.logStackTrace(e);
                // On lookup failure originPackageName stays null, so later name lookups in the
                // origin package get no package qualifier.
                applySkin.set(false);
            }
            // Pushes the current skin flag into an existing skin wrapper, if one was already
            // installed.
            updateResources();
            hasInit = true;
        } else {
            PluginLogger.detail("init SkinResourcesManager input context is null");
        }
    }

    private void setSkinResourcesManager(Context context, PluginInfo plug, boolean applySkin, boolean dynamicText) {
        skinPackageName = plug.mPackageInfo.packageName;
        // Uses the origin metrics and configuration, so init must have run; the new wrapper
        // replaces any previous skin wrapper outright.
        skinResources = new PluginResources(context.getApplicationContext().getResources(), plug.mAssetManager,
                originResources.getDisplayMetrics(), originResources.getConfiguration(), skinPackageName, applySkin,
                dynamicText);
        // The typeface is created once only, so a second skin does not reload it.
        initTypeface();
    }

    // 获取资源id
    private int getIdentifier(int id) {
        // Maps an id from the origin package to the skin package by type and entry name; for
        // example 0x7f020001 >> 24 is 127 and is looked up by name, while 0x01080000 >> 24 is 1
        // and is returned unchanged.
        if (id >> 24 < 127) {
            return id;
        }

        String type;
        String name;
        type = originResources.getResourceTypeName(id);
        name = originResources.getResourceEntryName(id);
        return skinResources.getIdentifier(name, type, skinPackageName);
    }

    /**
     * 这个函数和getIdentifier是反着来的，getIdentifier是将原包的id映射为新包的id 而这个函数是将新包的id映射为原包的id
     */
    public int antiGetIdentifier(int id) {
        // Here ids whose top byte is 127 or more are returned unchanged; any other id is named
        // through skinResources and resolved in the origin package.
        if (id >> 24 >= 127) {
            return id;
        }

        String type = skinResources.getResourceTypeName(id);
        String name = skinResources.getResourceEntryName(id);
        return originResources.getIdentifier(name, type, originPackageName);
    }

    public int getId(int id) {
        return !applySkin.get() ? id : getIdentifier(id);
    }

    public int getId(String name, String arg) {

        return applySkin.get() ? getSkinId(name, arg) : getOriginId(name, arg);
    }

    public int getOriginId(String name, String arg) {

        return originResources.getIdentifier(name, arg, originPackageName);
    }

    public int getSkinId(String name, String arg) {

        return skinResources.getIdentifier(name, arg, skinPackageName);
    }

    public int getDimensionPixelOffset(String id) {
        int newId = getOriginId(id, "dimen");
        // As in the other string getters, the id is always resolved in the origin package; when
        // the skin is on, that origin id is what skinResources receives.
        return !applySkin.get() ? originResources.getDimensionPixelOffset(newId) : skinResources
                .getDimensionPixelOffset(newId);
    }

    public String getString(String id) {
        int newId = getOriginId(id, "string");
        if (!applySkin.get()) {
            return originResources.getString(newId);
        } else {
            return skinResources.getString(newId);
        }
    }

    public boolean getBoolean(String id) {
        int newId = getOriginId(id, "bool");
        return !applySkin.get() ? originResources.getBoolean(newId) : skinResources.getBoolean(newId);
    }

    public int getColor(String id) {
        int newId = getOriginId(id, "color");
        return !applySkin.get() ? originResources.getColor(newId) : skinResources.getColor(newId);
    }

    public int getInteger(String id) {
        int newId = getOriginId(id, "integer");
        return !applySkin.get() ? originResources.getInteger(newId) : skinResources.getInteger(newId);
    }

    public int getDimensionPixelSize(String id) {
        int newId = getOriginId(id, "dimen");
        return !applySkin.get() ? originResources.getDimensionPixelSize(newId) : skinResources
                .getDimensionPixelSize(newId);
    }

    public Drawable getDrawable(String id) {
        int newId = getOriginId(id, "drawable");
        return !applySkin.get() ? originResources.getDrawable(newId) : skinResources.getDrawable(newId);
    }

    /**
     * upgradeResource
     *
     * @param context 上下文
     * @param update 皮肤插件信息，为null时关闭皮肤
     */
    public void upgradeResource(Context context, PluginInfo update) {
        // A non-null PluginInfo turns the skin on and builds a new skin wrapper, carrying over the
        // dynamic-text flag.
        if (update != null) {
            applySkin.set(true);
            setSkinResourcesManager(context, update, applySkin.get(), dynamicTextSwitch.get());
        } else {
            // disable
            applySkin.set(false);
            // On disable the skin wrapper is kept, only told to stop applying, so a later
            // setApplySkin(true) reuses it.
            if (skinResources instanceof PluginResources) {
                ((PluginResources) skinResources).setApplySkin(applySkin.get());
                ((PluginResources) skinResources).setEnableDynamicText(dynamicTextSwitch.get());
            }
            if (originResources instanceof TextResources) {
                ((TextResources) originResources).setEnableDynamicText(dynamicTextSwitch.get());
            }
        }
    }

    // 获取字体
    public Typeface getSkinTypeface() {
        return skinTypeface;
    }

    /**
     * 判断资源是否皮肤后的资源
     */
    public synchronized boolean getApplySkin() {
        // 要看皮肤有没应用 + 要看皮肤有没有被关闭
        return applySkin.get() && !forceShutdownSkin.get();
    }

    /**
     * 动态设置是否应用上皮肤资源
     */
    public synchronized void setApplySkin(boolean applySkin) {
        PluginLogger.d("setApplySkin：" + applySkin);
        this.applySkin.set(applySkin);
    }

    /**
     * 设置/取消强制关闭皮肤功能
     */
    public synchronized void setForceShutdownSkin(boolean forceShutdownSkin, Context context) {
        // 尝试打开/关闭皮肤
        try {
            // Changes the static flag, so it affects every SkinManager instance, not only this
            // one.
            SkinManager.forceShutdownSkin.set(forceShutdownSkin);
            // Turning the shutdown on also switches the skin off, and turning it off switches the
            // skin back on.
            applySkin.set(!forceShutdownSkin);
            updateResources();

            // Persisted after the in-memory update, so init in a later session restores the same
            // choice; any exception is only logged and the in-memory changes already made stay.
            if (forceShutdownSkin) {
                // 记录强制关闭皮肤的值
                SkinUtils.saveForceShutdownSkin(context, true);
            } else {
                SkinUtils.saveForceShutdownSkin(context, false);
            }
        } catch (Exception ex) {
            PluginLogger.logStackTrace(ex);
        }
    }

    private void updateResources() {
        // Only the PluginResources wrapper carries the skin flag; the origin wrapper has no
        // equivalent.
        if (skinResources != null && skinResources instanceof PluginResources) {
            ((PluginResources) skinResources).setApplySkin(applySkin.get());
        }
    }

    public boolean isSkinVersionVerify() {
        return skinVersionVerify;
    }

    public void setSkinVersionVerify(boolean skinVersionVerify) {
        this.skinVersionVerify = skinVersionVerify;
    }

    //更新资源的配置，包括语言、横竖屏等
    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics newMetrics) {
        // Both views are updated so origin and skin lookups agree on orientation, locale and
        // density.
        if (originResources != null) {
            originResources.updateConfiguration(newConfig, newMetrics);
        }
        if (skinResources != null) {
            skinResources.updateConfiguration(newConfig, newMetrics);
        }
    }

    public void updateLanguage(PluginLanguage language) {
        PluginLogger.d("updateLanguage:" + language);
        // Stored before the wrappers are updated so that initTypeface, if it has not run yet,
        // picks the font for this language.
        pluginLanguage = language;
        updateResourcesLanguage(language, originResources);
        updateResourcesLanguage(language, skinResources);
    }

    public void initTypeface() {
        PluginLogger.d("start initTypeface");
        // 字体只加载一次，从原始资源的assets中读取
        if (skinTypeface == null) {
            // Read from the origin assets, not the skin assets, and kept for the lifetime of this
            // manager.
            skinTypeface = SkinUtils.getTypeface(originResources.getAssets(), pluginLanguage);
            PluginLogger.detail("load default typeface: " + skinTypeface);
        }
    }

    private void updateResourcesLanguage(PluginLanguage language, Resources resources) {
        if (resources != null) {
            // Mutates the Configuration object returned by the resources, then applies it back
            // with the current metrics; a null language or locale leaves the resources untouched.
            Configuration config = resources.getConfiguration();
            if (language != null && language.getPluginLocale() != null) {
                // The setter is used only above JELLY_BEAN_MR1, so that level itself still writes
                // the locale field directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(language.getPluginLocale());
                } else {
                    config.locale = language.getPluginLocale();
                }
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    public synchronized boolean getDynamicTextSwitch() {
        return dynamicTextSwitch.get();
    }

    public void enableDynamicText(boolean dynamicText) {
        // Stored first so wrappers created later start with the same setting.
        dynamicTextSwitch.set(dynamicText);
        if (originResources instanceof TextResources) {
            ((TextResources) originResources).setEnableDynamicText(dynamicText);
        }
        if (skinResources instanceof PluginResources) {
            ((PluginResources) skinResources).setEnableDynamicText(dynamicText);
        }
    }

    public boolean ismSkinLoaded() {
        return mSkinLoaded;
    }

    public void setmSkinLoaded(boolean mSkinLoaded) {
        this.mSkinLoaded = mSkinLoaded;
    }

    public boolean isDefaultSkin() {
        // Asks the PluginManager for this key rather than this instance's flag, so the answer
        // follows that manager's rules.
        return !PluginManager.getInstance(pluginKey).getApplySkin();
    }

    public Drawable getDrawable(int resId) {
        try {
            // Resolved through the manager registered under pluginKey; a missing resource or any
            // null along the chain yields null instead of an exception.
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getDrawable(resId);
        } catch (Resources.NotFoundException | NullPointerException ignore) {
            return null;
        }
    }

    public Integer getColor(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getColor(resId);
        } catch (Resources.NotFoundException | NullPointerException ignore) {
            return null;
        }
    }

    ColorStateList getColorStateList(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources().getColorStateList(resId);
        } catch (Resources.NotFoundException | NullPointerException ignore) {
            return null;
        }
    }

    public Integer getPixelSize(int resId) {
        try {
            return PluginManager.getInstance(pluginKey).getSkinManager().getResources()
                    .getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException | NullPointerException ignore) {
            return null;
        }
    }

    /**
     * 设置TextView颜色
     */
    public void setTextColor(View view, int resId) {
        // Prefers a ColorStateList so state-dependent colours survive, falls back to a single
        // colour, and leaves the view unchanged when both lookups fail.
        ColorStateList c = getColorStateList(resId);
        if (c != null) {
            SkinUtils.setTextColor(view, c);
        } else {
            Integer color = getColor(resId);
            if (color != null) {
                SkinUtils.setTextColor(view, color);
            }
        }
    }

    /**
     * 设置LinkTextView颜色
     */
    public void setLinkTextColor(View view, int resId) {
        // Same fallback order as setTextColor, applied to the link colour.
        ColorStateList c = getColorStateList(resId);
        if (c != null) {
            SkinUtils.setLinkTextColor(view, c);
        } else {
            Integer color = getColor(resId);
            if (color != null) {
                SkinUtils.setLinkTextColor(view, color);
            }
        }
    }

    /**
     * 判断皮肤资源是否已应用
     */
    public boolean isSkinReady() {
        // Reads the applied state from the PluginManager for this key, like isDefaultSkin but with
        // the opposite sense.
        boolean result = PluginManager.getInstance(pluginKey).getApplySkin();
        PluginLogger.d("isSkinReady：" + result);
        return result;
    }

    public PluginLanguage getPluginLanguage() {
        return pluginLanguage;
    }

    public void setPluginLanguage(PluginLanguage language) {
        // Unlike updateLanguage, this only records the language and does not touch either
        // Resources configuration.
        pluginLanguage = language;
    }

}
