/*
 * Presents an unskinned view of a skinned activity. Theme, resources and layout inflater are the
 * original ones passed in, while the window manager, other system services, orientation and
 * finishing state are read from the wrapped activity. The base context is an AntiProxyContext
 * built over the original activity and theme, and the inflater is rebuilt around this object.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.WindowManager;

/**
 * 皮肤 Activity 的原样视图: 未换肤的 Theme/Resources/LayoutInflater, 其余交给原 Activity (可承载 Dialog)
 */
public class AntiProxyActivity extends Activity {

    private final Resources.Theme originTheme;
    private final Resources originResources;
    private final LayoutInflater originInflater;
    private final Activity original;

    public AntiProxyActivity(Resources.Theme theme, Resources resources, LayoutInflater inflater, Activity original) {
        this.originTheme = theme;
        this.originResources = resources;
        this.original = original;
        attachBaseContext(new AntiProxyContext(original, theme));
        this.originInflater = new AntiProxyLayoutInflater(inflater, this, theme);
    }

    @Override
    public Resources getResources() {
        return originResources;
    }

    @Override
    public Resources.Theme getTheme() {
        return originTheme;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return originInflater;
    }

    @Override
    public Object getSystemService(String name) {
        // Inflater lookups get the rebuilt inflater, so views inflated through this context use
        // the original resources and theme. Every other service name goes to the wrapped activity.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return originInflater;
        }
        return original.getSystemService(name);
    }

    @Override
    public WindowManager getWindowManager() {
        return original.getWindowManager();
    }

    @Override
    public int getRequestedOrientation() {
        return original.getRequestedOrientation();
    }

    @Override
    public boolean isFinishing() {
        return original.isFinishing();
    }
}
