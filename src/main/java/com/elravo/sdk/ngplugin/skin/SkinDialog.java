/*
 * Base dialog that reads plugin settings through the subclass's plugin handler. At construction it
 * hooks the context's layout inflater for dynamic text when the plugin's switch is on, and
 * findViewById translates app ids to plugin ids while skinning is applied. Errors are logged and
 * fall back to default dialog behaviour.
 */
package com.elravo.sdk.ngplugin.skin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.elravo.sdk.ngplugin.PluginLog;
import com.elravo.sdk.ngplugin.PluginHandler;
import com.elravo.sdk.ngplugin.PluginManager;
import com.elravo.sdk.ngplugin.inflater.DynamicTextInflater;

public abstract class SkinDialog extends Dialog {

  public SkinDialog(Context context, int themeResId) {
    super(context, themeResId);
    try {
      String pluginKey = getPluginKey();
      if (pluginKey != null && !TextUtils.isEmpty(pluginKey)) {
        if (PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
          DynamicTextInflater.hookLayoutInflater(context, pluginKey);
        }
      }
    } catch (Exception e) {
      PluginLog.debug("SkinDialog中hook LayoutInflater对象失败");
      PluginLog.exception(e);
    }
  }

  private String getPluginKey() {
    return getPluginHandler() != null ? getPluginHandler().getPluginKey() : null;
  }

  @Override
  public <T extends View> T findViewById(int id) {
    try {
      String pluginKey = getPluginKey();
      if (pluginKey != null && !TextUtils.isEmpty(pluginKey)) {
        // Unlike the activity, a skinned lookup goes straight to the translated id without first
        // trying the original; ids whose top byte is not 0x7F keep the default lookup.
        if ((id >> 24) < 0x7F || !PluginManager.getInstance(pluginKey).getApplySkin()) {
          return super.findViewById(id);
        } else {
          return super.findViewById(PluginManager.getInstance(pluginKey).getSkinResManager().getId(id));
        }
      }
    } catch (Exception e) {
      PluginLog.debug("SkinDialog中findViewById出现错误");
      PluginLog.exception(e);
    }
    return super.findViewById(id);
  }

  @Override
  public LayoutInflater getLayoutInflater() {
    return super.getLayoutInflater();
  }

  public abstract PluginHandler getPluginHandler();
}
