/*
 * Base activity that routes resources, assets, theme, layout inflation and view lookup to a
 * plugin's SkinResManager when the subclass supplies a plugin handler with a non-empty key, and to
 * the normal activity versions otherwise. Each override first calls initAndGetPluginKey, which
 * lazily fetches and initializes the manager, so the overrides work even before onCreate runs. The
 * manager's applySkin flag gates the skin inflater, id mapping and, together with dynamic text,
 * the plugin resources, and it is switched off whenever the skin inflater cannot be built.
 * Failures in any override are logged and fall back to the superclass result.
 */
package com.elravo.sdk.ngplugin.skin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.PluginHandler;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.inflater.DynamicTextInflater;
import com.elravo.sdk.ngplugin.dynamic.DynamicTextClient;

public abstract class SkinActivity extends FragmentActivity {

  /**
   * Created once and then cached, even if applySkin is later switched off.
   */
  private SkinLayoutInflater skinInflater;
  protected SkinResManager mSkinResManager;

  /**
   * Builds the skin inflater only when a key exists and skinning is on, wrapping the default
   * inflater with a SkinViewFactory; when none exists it forces applySkin off so later resource
   * calls agree with the plain inflater.
   */
  private LayoutInflater getSkinInflater(String pluginKey) {
    if (skinInflater == null && !TextUtils.isEmpty(pluginKey) && mSkinResManager.getApplySkin()) {
      LayoutInflater originalInflater = super.getLayoutInflater();
      skinInflater = new SkinLayoutInflater(originalInflater, this, pluginKey);
      skinInflater.setFactory2(new SkinViewFactory(pluginKey));
    }
    LayoutInflater inflater;
    if (skinInflater == null) {
      if (mSkinResManager != null) {
        mSkinResManager.setApplySkin(false);
      }
      inflater = super.getLayoutInflater();
    } else {
      inflater = skinInflater;
    }
    return inflater;
  }

  /**
   * Dynamic text needs three conditions: the handler is registered for it, DynamicTextClient
   * enables its url key, and the subclass's isDynamicTextEnable returns true; any exception counts
   * as disabled.
   */
  private boolean isDynamicEnabled() {
    boolean dynamicEnable = false;
    try {
      PluginHandler pluginHandler = getPluginHandler();
      if (pluginHandler != null && pluginHandler.isDynamicRegister()) {
        boolean sdkDynamicEnable = DynamicTextClient.getInstance().isDynamicEnable(pluginHandler.getUrlKey());
        dynamicEnable = isDynamicTextEnable() && sdkDynamicEnable;
      }
    } catch (Exception e) {
      PluginLog.error("getDynamicEnable 抛出异常");
    }
    return dynamicEnable;
  }

  /**
   * The first call with a non-empty key fetches the plugin's manager, starts it with skinning off
   * and initializes it with the activity's own resources; later calls only return the key.
   */
  private String initAndGetPluginKey() {
    PluginHandler pluginHandler = getPluginHandler();
    String pluginKey = null;
    if (pluginHandler != null) {
      pluginKey = pluginHandler.getPluginKey();
    }
    if (mSkinResManager == null && !TextUtils.isEmpty(pluginKey)) {
      mSkinResManager = PluginManager.getInstance(pluginKey).getSkinResManager();
      mSkinResManager.setApplySkin(false);
      mSkinResManager.init(this, super.getResources());
    }
    return pluginKey;
  }

  @Override
  public <T extends View> T findViewById(int id) {
    try {
      // 获取插件中的view ID。判断工程中是否有Id,如果有,则不进行换肤处理
      String pluginKey = initAndGetPluginKey();
      // The top byte of a resource id is its package id; only ids whose top byte is 0x7F, such as
      // 0x7F0A0012 shifted right 24 bits giving 0x7F, reach the plugin path, while framework ids
      // and negative values take the default lookup.
      if (TextUtils.isEmpty(pluginKey) || (id >> 24) < 0x7F || !mSkinResManager.getApplySkin()) {
        return super.findViewById(id);
      } else {
        T viewById = super.findViewById(id);
        if (viewById != null) {
          return viewById;
        } else {
          // The id was not found in the host views, so it is translated to the plugin's id through
          // the skin manager and looked up again.
          return super.findViewById(mSkinResManager.getId(id));
        }
      }
    } catch (Exception e) {
      PluginLog.debug("使用插件的findViewById失败");
      PluginLog.exception(e);
    }
    return super.findViewById(id);
  }

  @Override
  public AssetManager getAssets() {
    try {
      String pluginKey = initAndGetPluginKey();
      if (!TextUtils.isEmpty(pluginKey)) {
        AssetManager assetManager = mSkinResManager.getAssetManager();
        if (assetManager != null) {
          return assetManager;
        }
      }
    } catch (Exception e) {
      PluginLog.debug("获取插件中的AssetManager对象失败");
      PluginLog.exception(e);
    }
    return super.getAssets();
  }

  @Override
  public LayoutInflater getLayoutInflater() {
    try {
      String pluginKey = initAndGetPluginKey();
      return getSkinInflater(pluginKey);
    } catch (Throwable e) {
      PluginLog.debug("获取插件LayoutInflater对象失败");
      PluginLog.exception(e);
      if (mSkinResManager != null) {
        mSkinResManager.setApplySkin(false);
      }
      return super.getLayoutInflater();
    }
  }

  public Resources getOriginResources() {
    return super.getResources();
  }

  public abstract PluginHandler getPluginHandler();

  @Override
  public Resources getResources() {
    try {
      String pluginKey = initAndGetPluginKey();
      if (TextUtils.isEmpty(pluginKey)) {
        return super.getResources();
      } else if (isDynamicEnabled() || mSkinResManager.getApplySkin()) {
        Resources resources = mSkinResManager.getResources();
        if (resources != null) {
          return resources;
        }
      }
    } catch (Exception e) {
      PluginLog.debug("获取插件中Resources对象失败");
      PluginLog.exception(e);
    }
    return super.getResources();
  }

  @Override
  public Resources.Theme getTheme() {
    try {
      String pluginKey = initAndGetPluginKey();
      if (!TextUtils.isEmpty(pluginKey)) {
        Resources.Theme theme = mSkinResManager.getTheme();
        if (theme != null) {
          return theme;
        }
      }
    } catch (Exception e) {
      PluginLog.debug("获取插件中的Theme对象失败");
      PluginLog.exception(e);
    }
    return super.getTheme();
  }

  public abstract boolean isDynamicTextEnable();

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      String pluginKey = initAndGetPluginKey();
      if (!TextUtils.isEmpty(pluginKey)) {
        if (isDynamicEnabled() || mSkinResManager.getApplySkin()) {
          PluginLog.debug("onConfigurationChanged start update Resources");
          // Refreshes the plugin resources with the new configuration and the base display metrics
          // so skinned or dynamic text follows changes such as rotation.
          mSkinResManager.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
          PluginLog.debug("onConfigurationChanged  update Resources success");
        }
      }
    } catch (Exception e) {
      PluginLog.debug("onConfigurationChanged失败");
      PluginLog.exception(e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      String pluginKey = initAndGetPluginKey();
      if (!TextUtils.isEmpty(pluginKey)) {
        if (mSkinResManager == null) {
          mSkinResManager = PluginManager.getInstance(pluginKey).getSkinResManager();
          mSkinResManager.setApplySkin(false);
        }
        // Reinitializes the manager with this activity's base resources on every create, then
        // aligns the plugin resources with the current configuration.
        mSkinResManager.init(this, super.getResources());
        if (isDynamicEnabled() || mSkinResManager.getApplySkin()) {
          mSkinResManager.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
          PluginLog.debug("onCreate update success");
        }
        // The dynamic text inflater hook is installed only when dynamic text is enabled, not for
        // skinning alone.
        if (isDynamicEnabled()) {
          DynamicTextInflater.hookLayoutInflater(this, pluginKey);
        }
      }
    } catch (Exception e) {
      PluginLog.debug("在Activity中hook LayoutInflater对象失败");
      PluginLog.exception(e);
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    // Logs the layout id to standard output before delegating.
    System.out.println("NgPlugin:setContentView:" + layoutResID);
    super.setContentView(layoutResID);
  }
}
