/*
 * Base dialog for plugin UI that resolves view ids against the skin when the skin is applied.
 * During construction, it also hooks the passed context's layout inflater if the plugin's dynamic
 * text switch is on. Unlike SkinActivity, it keeps no manager field and looks up PluginManager on
 * each call. getPluginHandler runs inside this constructor, before the subclass constructor body
 * assigns its own fields, so it must not depend on them.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

@SuppressWarnings("unused")
public abstract class SkinDialog extends Dialog {

    public SkinDialog(Context context) {
        super(context);
        PluginLogger.detail("create SkinDialog");
        // Failures while hooking are logged, and the dialog is still created without the hook.
        try {
            String pluginKey = getPluginKey();
            if (pluginKey != null && !TextUtils.isEmpty(pluginKey) && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                SkinUtils.hookLayoutInflater(context, pluginKey);
            }
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Same steps as the one-argument constructor, with an explicit theme resource passed to
     * Dialog.
     */
    public SkinDialog(Context context, int theme) {
        super(context, theme);
        PluginLogger.detail("create SkinDialog");
        try {
            String pluginKey = getPluginKey();
            if (pluginKey != null && !TextUtils.isEmpty(pluginKey) && PluginManager.getInstance(pluginKey).getDynamicTextSwitch()) {
                SkinUtils.hookLayoutInflater(context, pluginKey);
            }
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog hook LayoutInflater Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            T t;
            String pluginKey = getPluginKey();
            // Same rule as SkinActivity: only ids whose top byte is 126 or more, e.g. 0x7F..., are
            // mapped, only while the skin is applied, and only after the original id finds
            // nothing.
            if (!TextUtils.isEmpty(pluginKey) && (id >> 24 >= 126) && PluginManager.getInstance(pluginKey).getApplySkin()) {
                t = super.findViewById(id);
                if (t == null) {
                    final int skinId = PluginManager.getInstance(pluginKey).getSkinManager().getId(id);
                    // If the mapped id also misses, null is returned, without the RelativeLayout
                    // update that SkinActivity applies.
                    t = super.findViewById(skinId);
                }
            } else {
                t = super.findViewById(id);
            }
            return t;
        } catch (Exception e) {
            PluginLogger.detail("SkinDialog findViewById has Failed");
            PluginLogger.logStackTrace(e);
            return super.findViewById(id);
        }
    }

    /**
     * A null result makes every skin branch fall back to the plain Dialog behaviour.
     */
    private String getPluginKey() {
        String pluginKey = null;
        if (getPluginHandler() != null) {
            pluginKey = getPluginHandler().getPluginKey();
        }
        return pluginKey;
    }

    abstract public PluginHandler getPluginHandler();
}
