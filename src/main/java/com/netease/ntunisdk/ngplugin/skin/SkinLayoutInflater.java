/*
 * Layout inflater for skinned plugin screens that post-processes each resource inflation. It
 * applies the skin manager's typeface to the result and, while the skin is applied, rewrites view
 * ids through SkinUtils. getContext returns a SkinContext for the same plugin key, and clones copy
 * from this inflater so they keep the key and any installed factory. The three onCreateView
 * overrides only delegate to LayoutInflater.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public class SkinLayoutInflater extends LayoutInflater {
    private final String pluginKey;

    public SkinLayoutInflater(LayoutInflater original, Context newContext, String pluginKey) {
        super(original, newContext);
        this.pluginKey = pluginKey;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // Copying from this instance carries over a factory set on it, such as the SkinFactory2
        // installed by SkinActivity.
        return new SkinLayoutInflater(this, newContext, this.pluginKey);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {

        // The two-argument inflate(int, ViewGroup) also lands here, but parser-based overloads
        // skip the font and id passes.
        View view = super.inflate(resource, root, attachToRoot);

        // With attachToRoot true and a non-null root, the returned view is the root, so the whole
        // root tree gets the typeface.
        SkinUtils.replaceFont(view, PluginManager.getInstance(pluginKey).getSkinManager().getTypeface());

        if (PluginManager.getInstance(pluginKey).getApplySkin()) {
            SkinUtils.replaceId(view, pluginKey);
        }

        return view;
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(name, attrs);
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(parent, name, attrs);
    }

    @Override
    public View onCreateView(Context viewContext, View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
        return super.onCreateView(viewContext, parent, name, attrs);
    }

    @Override
    public Context getContext() {
        // Wraps the context this inflater was built with; SkinContext resolves the skin manager on
        // each use.
        return new SkinContext(super.getContext(), pluginKey);
    }

    public LayoutInflater getSelf() {
        return this;
    }
}
