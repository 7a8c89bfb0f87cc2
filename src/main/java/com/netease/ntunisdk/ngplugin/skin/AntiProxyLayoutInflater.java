/*
 * Layout inflater whose getContext hands out AntiProxyContext wrappers, so callers see the
 * application theme. It resolves bare tag names against three framework packages before deferring
 * to LayoutInflater. Clones keep the first wrapped inflater and the stored theme, and only swap
 * the context.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

public class AntiProxyLayoutInflater extends LayoutInflater {

    private final Context base;
    private final Resources.Theme originTheme;
    private final LayoutInflater original;

    /**
     * Tried in order for tags without a package, and the first prefix whose class loads wins, e.g.
     * "TextView" becomes android.widget.TextView.
     */
    private static final String[] sClassPrefixList =
            {
                    "android.widget.",
                    "android.webkit.",
                    "android.app."
            };

    public AntiProxyLayoutInflater(LayoutInflater inflater, Context context, Resources.Theme theme) {
        super(inflater, context);
        this.base = context;
        this.original = inflater;
        this.originTheme = theme;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        PluginLogger.detail("AntiProxyLayoutInflater cloneInContext(Context newContext)");
        return new AntiProxyLayoutInflater(original, newContext, originTheme);
    }

    @Override
    public Context getContext() {
        PluginLogger.detail("AntiProxyLayoutInflater getContext()");
        // A fresh wrapper is built on every call rather than cached.
        return new AntiProxyContext(base, originTheme);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {

        PluginLogger.detail("AntiProxyLayoutInflater onCreateView");
        for (String prefix : sClassPrefixList) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                //In this case we want to let the base class take a crack
                //at it.
            }
        }

        // Reached when no prefix produced a view; the base class then tries its own default
        // package or throws ClassNotFoundException.
        return super.onCreateView(name, attrs);
    }
}
