/*
 * Base activity for plugin screens that routes resources, theme, layout inflation and view lookup
 * through the SkinManager of the plugin named by the subclass's PluginHandler. getPluginKey both
 * reads that key and lazily fetches and initialises the manager, so the overrides call it before
 * touching skinManager. onCreate also pushes the current configuration into the manager and, when
 * dynamic text is on, hooks the layout inflater. Most overrides log failures and fall back to the
 * stock FragmentActivity behaviour, and the getOrigin methods expose that stock behaviour
 * directly.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

@SuppressWarnings("unused")
public abstract class SkinActivity extends FragmentActivity {
    /**
     * Built at most once, by the first inflater request that finds the skin applied, and then
     * reused; it stays null while the skin is off, so later requests retry.
     */
    private SkinLayoutInflater skinLayoutInflater;
    /**
     * Set by onCreate or lazily by getPluginKey; it stays null while the plugin key is empty, and
     * the branches that use it are then skipped.
     */
    protected SkinManager skinManager;

    /**
     * Override to return false to turn off dynamic text hooking for this activity.
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    /**
     * True only when a handler exists, it registered dynamic text, the text cache is enabled for
     * its URL key, and the subclass has not turned dynamic text off; any exception also yields
     * false.
     */
    private boolean getDynamicEnable() {
        boolean enable = false;
        try {
            PluginHandler ph = getPluginHandler();
            boolean dynamicTextEnable = false;
            if (ph != null && ph.isDynamicRegister()) {
                dynamicTextEnable = TextCache.getInstance().isEnable(ph.getUrlKey());
                enable = isDynamicTextEnable() && dynamicTextEnable;
            }
        } catch (Exception e) {
            PluginLogger.d("getDynamicEnable throws exception");
        }
        return enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String pluginKey = getPluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                if (skinManager == null) {
                    skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
                }
                // Initialised with the stock resources from super, so setup never recurses into
                // the overridden getResources.
                skinManager.init(this, super.getResources());
                if (skinManager != null) {
                    // Copies the current configuration and display metrics so the skin resources
                    // match the device state at creation.
                    skinManager.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
                }

                if (getDynamicEnable()) {
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }

        } catch (Exception e) {
            PluginLogger.detail("in activity hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Skin resources are returned when dynamic text is on or the skin is applied; an empty key, a
     * null result from the manager or any exception falls back to the stock resources.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public Resources getResources() {
        try {
            Resources res = null;
            if (!TextUtils.isEmpty(getPluginKey())) {
                if (getDynamicEnable() || skinManager.getApplySkin()) {
                    res = skinManager.getResources();
                }
            }
            res = res != null ? res : super.getResources();
            return res;
        } catch (Exception e) {
            PluginLogger.detail("get Resources failed in plugin");
            PluginLogger.logStackTrace(e);
            return super.getResources();
        }

    }

    /**
     * The manager derives a theme from the stock theme; an empty key, a null result or an
     * exception returns the stock theme.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public Resources.Theme getTheme() {
        try {
            Resources.Theme theme = null;
            if (!TextUtils.isEmpty(getPluginKey())) {
                theme = skinManager.getTheme(super.getTheme());
            }
            theme = theme != null ? theme : super.getTheme();
            return theme;
        } catch (Exception e) {
            PluginLogger.detail("getTheme failed");
            PluginLogger.logStackTrace(e);
            return super.getTheme();
        }
    }

    /**
     * 根据id查找view
     */
    @Override
    public <T extends View> T findViewById(int id) {
        try {
            T t;
            String pluginKey = getPluginKey();
            // Only ids whose top byte is at least 126 go through the skin path, e.g. 0x7F0A0012 >>
            // 24 = 127. A framework id like 0x01020002 gives 1 and takes the plain lookup, as does
            // any id with the sign bit set, which shifts to a negative value.
            if (!TextUtils.isEmpty(pluginKey) && (id >> 24 >= 126) && skinManager.getApplySkin()) {
                // The original id is tried first, and it is mapped to the skin's id only when
                // nothing matches.
                t = super.findViewById(id);
                if (t == null) {
                    final int skinId = skinManager.getId(id);
                    t = super.findViewById(skinId);
                    // If the mapped id also finds nothing, t is null here and the catch block
                    // returns the plain lookup instead.
                    final ViewGroup.LayoutParams params = t.getLayoutParams();
                    // Only views whose params are RelativeLayout params are passed to SkinUtils
                    // for a layout update.
                    if (params instanceof RelativeLayout.LayoutParams) {
                        SkinUtils.updateRelativeLayoutLayoutParams(t, pluginKey);
                    }
                }
            } else {
                t = super.findViewById(id);
            }
            return t;
        } catch (Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("use SkinActivity getLayoutInflater");
            final String pluginKey = getPluginKey();

            return getLayoutInflater(pluginKey);
        } catch (Throwable e) {
            PluginLogger.detail("SkinActivity get LayoutInflater failed");
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        }
    }

    /**
     * While the skin is off, this returns the stock inflater without caching anything. Otherwise
     * it wraps the stock inflater with this activity as context and installs a SkinFactory2 for
     * the plugin. Once built, that inflater is returned from then on.
     */
    private LayoutInflater getLayoutInflater(final String pluginKey) {
        if (skinLayoutInflater == null && !TextUtils.isEmpty(pluginKey)) {
            boolean applySkin = skinManager.getApplySkin();
            if (!applySkin) {
                return super.getLayoutInflater();
            }
            final LayoutInflater inflater = super.getLayoutInflater();
            skinLayoutInflater = new SkinLayoutInflater(inflater, this, pluginKey);
            skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
        }
        LayoutInflater result = skinLayoutInflater != null ? skinLayoutInflater : super.getLayoutInflater();
        return result;
    }

    /**
     * Returns null when the subclass supplies no handler. As a side effect, it fetches and
     * initialises the SkinManager the first time a non-empty key is seen.
     */
    private String getPluginKey() {
        String pluginKey = null;
        if (getPluginHandler() != null) {
            pluginKey = getPluginHandler().getPluginKey();
        }
        if (skinManager == null && !TextUtils.isEmpty(pluginKey)) {
            skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
            skinManager.init(this, super.getResources());
        }
        return pluginKey;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (!TextUtils.isEmpty(getPluginKey())) {

                if (skinManager != null) {
                    // Keeps the manager's resource configuration in step with the activity after a
                    // configuration change; display metrics come from the stock resources.
                    skinManager.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
                }

            }
        } catch (Exception e) {
            PluginLogger.detail("onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    abstract public PluginHandler getPluginHandler();

    /**
     * Stock resources, bypassing the skin lookup.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    /**
     * 获取原始的Theme对象
     */
    public Resources.Theme getOriginTheme() {
        return super.getTheme();
    }

    /**
     * 获取原始的LayoutInflater对象
     */
    public LayoutInflater getOriginLayoutInflater() {
        return super.getLayoutInflater();
    }

    @Override
    public Object getSystemService(String name) {
        // While the manager is null (before onCreate or getPluginKey has run) or the skin is off,
        // every service comes straight from super.
        if (skinManager != null && skinManager.getApplySkin()) {
            PluginLogger.detail("SkinActivity getSystemService ");
            final Object systemService = super.getSystemService(name);
            // Inflater requests are answered with the skin inflater, so code that fetches the
            // inflater service from this activity inflates with the skin too; an exception falls
            // back to the stock service.
            if (systemService instanceof LayoutInflater) {
                final String pluginKey = getPluginKey();
                try {
                    return getLayoutInflater(pluginKey);
                } catch (Exception e) {
                }
            }
            return systemService;
        }
        return super.getSystemService(name);
    }


    /**
     * Hands the stock theme, resources and inflater, together with this activity, to an
     * AntiProxyActivity.
     */
    public Activity getOriginActivity() {
        return new AntiProxyActivity(super.getTheme(),
                super.getResources(), super.getLayoutInflater(), this);
    }

    @Override
    public void setContentView(int layoutResId) {
        try {
            super.setContentView(layoutResId);
        } catch (Resources.NotFoundException | InflateException e) {
            if (skinManager != null) {
                skinManager.setForceShutdownSkin(true, this);
            }
        }
    }
}
