/*
 * Wraps a context so that theme lookups ignore the wrapped context's own theme and return the
 * application context's theme instead. Every other call passes through to the wrapped context via
 * ContextWrapper.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class AntiProxyContext extends ContextWrapper {

    private final Context base;
    private final Resources.Theme originTheme;

    public AntiProxyContext(Context base, Resources.Theme theme) {
        super(base);
        this.base = base;
        this.originTheme = theme;
    }

    @Override
    public Resources.Theme getTheme() {
        PluginLogger.detail("AntiProxyContext: getTheme");
        return base.getApplicationContext().getTheme();
    }
}
