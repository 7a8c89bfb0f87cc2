/*
 * Serves Android resource lookups for a plugin by sending each id to one of two sources: the
 * assets this object was built over, reached through the inherited methods, or a separately kept
 * original Resources. The choice rests on the id's top byte, id >> 24. For most non-string
 * getters, values of 126 and up go to the inherited lookup and lower values go to the original;
 * many of them retry the other source with the raw id when the first try throws, and end in a
 * fixed default. When skinning is on, getId swaps ids whose top byte is 127 or more for the
 * same-named resource in the skin package. When dynamic text is on, the string getters first look
 * the entry name up in the shared TextCache map and return that text instead.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

public class PluginResources extends Resources {

    /**
     * Resources passed in by the caller. Most getters use it for ids whose top byte is below 126.
     * The entry and type names of ids of 127 and up are also read from it, since those names are
     * what get looked up in the skin package.
     */
    private final Resources originResource;
    /**
     * Package every identifier lookup resolves in, whatever package a caller passes to
     * getIdentifier.
     */
    private final String skinPackageName;
    /**
     * When false, getId returns every id unchanged, so no skin remapping happens.
     */
    private boolean applySkin = false;
    /**
     * Gates the TextCache override in the string getters and getText; when false they fall back to
     * plain resource lookups.
     */
    private boolean enableDynamicText = false;

    public PluginResources(Resources resources, AssetManager assets, DisplayMetrics metrics, Configuration config, String skinPackageName, boolean isSkin, boolean isDynamicText) {
        // The inherited lookups read from the given AssetManager, while the resources argument is
        // kept apart as the original source.
        super(assets, metrics, config);
        this.skinPackageName = skinPackageName;
        applySkin = isSkin;
        enableDynamicText = isDynamicText;
        originResource = resources;
    }

    /**
     * 开启动态翻译
     */
    public void setEnableDynamicText(boolean enableDynamicText) {
        this.enableDynamicText = enableDynamicText;
    }

    /**
     * 开启换肤功能
     */
    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // defPackage is ignored, so a name is always resolved in skinPackageName; getId relies on
        // this through the private overload below.
        return super.getIdentifier(name, defType, skinPackageName);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        // The arithmetic shift keeps only the top byte: 0x7f0a0001 gives 127 and 0x7e020003 gives
        // 126. An id with the sign bit set gives a negative value and so takes the below-126 path.
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                // Dynamic text needs originResource because entry names for ids of 127 and up are
                // read from it; ids of exactly 126 take their name from these resources instead.
                if (enableDynamicText && originResource != null) {
                    String key;
                    if (packageId >= 127) {
                        key = originResource.getResourceEntryName(id);
                    } else {
                        key = getResourceEntryName(id);
                    }
                    // The entry name alone is the key, so resources of different types that share
                    // a name map to one cached text.
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                        String value = TextCache.getInstance().textHashMap.get(key);
                        // A key that is present with a null value falls back to the original
                        // resources' string rather than to the inherited lookup.
                        if (value != null) {
                            PluginLogger.detail("getString key: " + key + " value: " + value);
                            return SkinUtils.getTextFromHtml(value);
                        } else {
                            PluginLogger.detail("getString key: " + key + " value: " + value);
                            return originResource.getString(id);
                        }
                    }
                }
                // Without a cached text, the raw id is read through the inherited lookup without
                // getId mapping; the skin-mapped id is only tried in the catch block below.
                return super.getString(id);
            }
            return super.getString(id);
        } catch (Exception e) {
            // Ids below 126 repeat the same inherited lookup once and yield an empty string if it
            // fails again; higher ids retry with the id from getId.
            if (packageId < 126) {
                try {
                    return super.getString(id);
                } catch (Exception ex) {
                    return "";
                }
            }
            try {
                // If getId finds no skin resource it yields 0, as Resources.getIdentifier does, so
                // this lookup throws and the result is an empty string.
                return super.getString(getId(id));
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                if (enableDynamicText && originResource != null) {
                    String key;
                    if (packageId >= 127) {
                        key = originResource.getResourceEntryName(id);
                    } else {
                        key = getResourceEntryName(id);
                    }
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                        String value = TextCache.getInstance().textHashMap.get(key);
                        if (value != null) {
                            PluginLogger.detail("getString key: " + key + " value: " + value);

                            // The cached text, after HTML handling, becomes the format pattern. A
                            // pattern that doesn't match formatArgs throws and lands in the catch
                            // block, which formats the resource string instead.
                            return String.format(SkinUtils.getTextFromHtml(value), formatArgs);
                        } else {
                            PluginLogger.detail("getString key: " + key + " value: " + value);
                            return originResource.getString(id, formatArgs);
                        }
                    }
                }
                return super.getString(id, formatArgs);
            }
            return super.getString(id, formatArgs);
        } catch (Exception e) {
            if (packageId < 126) {
                try {
                    return super.getString(id, formatArgs);
                } catch (Exception ex) {
                    return "";
                }
            }
            try {
                return super.getString(getId(id), formatArgs);
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                if (enableDynamicText && originResource != null) {
                    String key;
                    if (packageId >= 127) {
                        key = originResource.getResourceEntryName(id);
                    } else {
                        key = getResourceEntryName(id);
                    }
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                        String value = TextCache.getInstance().textHashMap.get(key);
                        if (value != null) {
                            PluginLogger.detail("getText key: " + key + " value: " + value);
                            // Unlike getString, the cached text goes through
                            // SkinUtils.parseString, and that result is returned as the
                            // CharSequence.
                            return SkinUtils.parseString(value);
                        } else {
                            PluginLogger.detail("getText key: " + key + " value: " + value);
                            return originResource.getText(id);
                        }
                    }
                }
                return super.getText(id);
            }
            return super.getText(id);
        } catch (Exception e) {
            if (packageId < 126) {
                try {
                    return super.getText(id);
                } catch (Exception ex) {
                    return "";
                }
            }
            try {
                return super.getText(getId(id));
            } catch (Exception ex) {
                return "";
            }
        }
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                // Ids of 126 and up are read from these resources after skin mapping. With
                // skinning on, for example, an id whose top byte is 127 resolves by its entry and
                // type name in skinPackageName.
                return super.getDimensionPixelSize(getId(id));
            }
            return originResource.getDimensionPixelSize(id);
        } catch (Exception ex) {
            // The fallback swaps sources: a lower id retries in these resources, and a higher id
            // retries in the original resources with the unmapped id. Both return 0 if that fails
            // too.
            if (packageId < 126) {
                try {
                    return super.getDimensionPixelSize(id);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getDimensionPixelSize(id);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getBoolean(getId(id));
            }
            return originResource.getBoolean(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getBoolean(id);
                } catch (Exception e) {
                    // Unlike the other numeric getters, this one defaults to true rather than a
                    // zero-like value when neither source has the id.
                    return true;
                }
            }
            try {
                return originResource.getBoolean(id);
            } catch (Exception e) {
                return true;
            }
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        int packageId = id >> 24;
        if (packageId >= 126) {
            // 0 marks a failed mapping, and in that case the layout is read with the raw id.
            int resId = 0;
            try {
                resId = getId(id);
            } catch (Exception e) {
                // A mapping failure, such as an id missing from the original resources, is only
                // logged so the raw id can still be tried.
                PluginLogger.detail("getLayout Exception: " + e.getMessage());
            }
            try {
                if (resId != 0) {
                    return super.getLayout(resId);
                } else {
                    return super.getLayout(id);
                }
            } catch (Exception e) {
                // This last retry is outside any catch, so a NotFoundException from it reaches the
                // caller.
                return super.getLayout(id);
            }
        } else {
            // Lower ids read only from the original resources, with no fallback.
            return originResource.getLayout(id);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        int packageId = id >> 24;
        if (packageId >= 126) {
            try {
                return super.getDrawable(getId(id), theme);
            } catch (Exception ex) {
                // This fallback is not wrapped, so a failure here propagates to the caller.
                return originResource.getDrawable(id, theme);
            }
        } else {
            try {
                return originResource.getDrawable(id, theme);
            } catch (Exception ex) {
                // A failure for a lower id is printed and returned as a null drawable instead of
                // being thrown.
                ex.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        int packageId = id >> 24;
        Drawable drawable;
        if (packageId >= 126) {
            try {
                drawable = super.getDrawable(getId(id));
                if (drawable != null) {
                    return drawable;
                }
                // A null skin drawable falls back to the original resources with the raw id.
                return originResource.getDrawable(id);
            } catch (Exception ex) {
                // Exceptions, including a failed skin mapping, retry these resources with the raw
                // id, and that call may still throw.
                return super.getDrawable(id);
            }
        } else {
            // An id of 0 is answered with null before it reaches the original resources.
            if (id == 0) {
                return null;
            }
            return originResource.getDrawable(id);
        }
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getInteger(getId(id));
            }
            return originResource.getInteger(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getInteger(id);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getInteger(id);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getDimensionPixelOffset(getId(id));
            }
            return originResource.getDimensionPixelOffset(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getDimensionPixelOffset(id);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getDimensionPixelOffset(id);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getColor(getId(id));
            }
            return originResource.getColor(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getColor(id);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getColor(id);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public int getColor(int id, Theme theme) {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getColor(getId(id), theme);
            }
            // Resources.getColor(int, Theme) exists from API 23, so older devices use the
            // theme-less call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return originResource.getColor(id, theme);
            }
            return originResource.getColor(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getColor(id, theme);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getColor(id, theme);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getColorStateList(getId(id), theme);
            }
            // Below 126, the theme argument is not passed to the original resources; it is used
            // only in the fallback.
            return originResource.getColorStateList(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getColorStateList(id, theme);
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                return originResource.getColorStateList(id, theme);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getAnimation(getId(id));
            }
            return originResource.getAnimation(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getAnimation(id);
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                return originResource.getAnimation(id);
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getDimension(getId(id));
            }
            return originResource.getDimension(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getDimension(id);
                } catch (Exception e) {
                    return 0;
                }
            }
            try {
                return originResource.getDimension(id);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                return super.getColorStateList(getId(id));
            }
            return originResource.getColorStateList(id);
        } catch (Exception ex) {
            if (packageId < 126) {
                try {
                    return super.getColorStateList(id);
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                return originResource.getColorStateList(id);
            } catch (Exception e) {
                return null;
            }
        }
    }
    // With skinning on, maps an id of the original resources to the id of the same-named resource in the skin package
    public int getId(int id) {
        if (applySkin) {
            // Only ids whose top byte is 127 or more are remapped; ids of 126 and lower pass
            // through even with skinning on.
            if (id >> 24 >= 127) {
                // Returns 0 when the skin package lacks a resource of that name and type, which
                // makes the caller's lookup throw and take its fallback.
                return getIdentifier(id);
            }
        }
        return id;
    }
    private int getIdentifier(int origId) {
        // Entry and type names come from the original resources, so the id must exist there or
        // this call throws; the three-argument override then resolves them in skinPackageName.
        return getIdentifier(originResource.getResourceEntryName(origId), originResource.getResourceTypeName(origId), skinPackageName);
    }
    /**
     * Works like getString, except that for ids of 126 and up with dynamic text on, a key missing
     * from TextCache reads straight from the original resources instead of these resources.
     */
    public String getHandleString(int id) throws NotFoundException {
        int packageId = id >> 24;
        if (packageId >= 126) {
            try {
                // Any exception in this block is swallowed, and control drops to getString, which
                // applies its own fallbacks.
                if (enableDynamicText && originResource != null) {
                    String key;
                    if (packageId >= 127) {
                        key = originResource.getResourceEntryName(id);
                    } else {
                        key = getResourceEntryName(id);
                    }
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                        String value = TextCache.getInstance().textHashMap.get(key);
                        if (value != null) {
                            PluginLogger.detail("getString key: " + key + " value: " + value);
                            return SkinUtils.getTextFromHtml(value);
                        } else {
                            return originResource.getString(id);
                        }
                    } else {
                        return originResource.getString(id);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when dynamic text is off, when the id is below 126, or when the block above
        // threw.
        return getString(id);
    }

    /**
     * Format-argument counterpart of the method above, with the same routing. A cached pattern
     * that fails to format is swallowed here, fails again inside getString(id, formatArgs), and
     * ends in that method's catch block.
     */
    public String getHandleString(int id, Object... formatArgs) throws NotFoundException {
        int packageId = id >> 24;
        if (packageId >= 126) {
            try {
                if (enableDynamicText && originResource != null) {
                    String key;
                    if (packageId >= 127) {
                        key = originResource.getResourceEntryName(id);
                    } else {
                        key = getResourceEntryName(id);
                    }
                    if (TextCache.getInstance().textHashMap != null && TextCache.getInstance().textHashMap.containsKey(key)) {
                        String value = TextCache.getInstance().textHashMap.get(key);
                        if (value != null) {
                            PluginLogger.detail("getString key: " + key + " value: " + value);
                            return String.format(SkinUtils.getTextFromHtml(value), formatArgs);
                        } else {
                            return originResource.getString(id, formatArgs);
                        }
                    } else {
                        return originResource.getString(id, formatArgs);
                    }
                }
            } catch (Exception e) {
            }
        }
        return getString(id, formatArgs);
    }

    @Override
    public String getResourceName(int id) throws NotFoundException {
        int packageId = id >> 24;
        try {
            if (packageId >= 126) {
                // Names of ids of 126 and up come from these resources, lower ones from the
                // original resources.
                return super.getResourceName(id);
            }
            return originResource.getResourceName(id);
        } catch (Exception ex) {
            // Any lookup failure gives an empty name rather than a NotFoundException.
            return "";
        }
    }
}
