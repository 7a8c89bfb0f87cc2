/*
 * Resources subclass over a skin's AssetManager that routes each call by the id's top byte: ids
 * from 127 up are read from the skin, lower ones such as framework ids from the wrapped host
 * Resources. getBoolean and getString first remap the id through SkinManager.getId, while the
 * drawable, integer and layout getters pass it unchanged.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class SkinResources extends Resources {
    private final Resources baseResources;
    private final int idPrefix;

    /**
     * The locale in configuration decides which qualified skin resources are picked; the host
     * Resources serves only the lower ids.
     */
    public SkinResources(Resources resources, AssetManager assetManager, DisplayMetrics displayMetrics, Configuration configuration) {
        super(assetManager, displayMetrics, configuration);
        this.idPrefix = 127;
        this.baseResources = resources;
    }

    @Override // android.content.res.Resources
    public boolean getBoolean(int i) {
        return (i >> 24) >= this.idPrefix ? super.getBoolean(SkinManager.getInstance().getId(i)) : this.baseResources.getBoolean(i);
    }

    @Override // android.content.res.Resources
    public Drawable getDrawable(int i) {
        // For example, 0x7f020001 >> 24 is 127 and goes to the skin; a failure there returns null
        // instead of throwing.
        if ((i >> 24) >= this.idPrefix) {
            try {
                return super.getDrawable(i);
            } catch (Exception e) {
                return null;
            }
        } else if (i == 0) {
            return null;
        } else {
            return this.baseResources.getDrawable(i);
        }
    }

    @Override // android.content.res.Resources
    public Drawable getDrawable(int i, Resources.Theme theme) {
        // Same routing with a theme; a skin failure yields null, while host errors propagate.
        if ((i >> 24) < this.idPrefix) {
            return this.baseResources.getDrawable(i, theme);
        }
        try {
            return super.getDrawable(i, theme);
        } catch (Exception e) {
            return null;
        }
    }

    @Override // android.content.res.Resources
    public int getInteger(int i) {
        return (i >> 24) >= this.idPrefix ? super.getInteger(i) : this.baseResources.getInteger(i);
    }

    @Override // android.content.res.Resources
    public XmlResourceParser getLayout(int i) {
        return (i >> 24) >= this.idPrefix ? super.getLayout(i) : this.baseResources.getLayout(i);
    }

    @Override // android.content.res.Resources
    public String getString(int i) {
        return (i >> 24) >= this.idPrefix ? super.getString(SkinManager.getInstance().getId(i)) : this.baseResources.getString(i);
    }
}
