/*
 * Static helpers that skin and dynamic-text code apply to inflated views. They parse text
 * containing markup as HTML, keep a force-shutdown flag in private preferences, install
 * SkinFactory2 on a LayoutInflater, and walk view trees to swap fonts, map skin-package ids back
 * to original ids and replace @string text with TextCache values. Id mapping and the text-select
 * change look up state through PluginManager.getInstance(pluginKey), so the plugin for that key
 * must already exist.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;

import java.security.MessageDigest;

public class SkinUtils {

    private static final String SP_NAME = "ngplugin_skin";
    private static final String KEY_FORCE_SHUTDOWN_SKIN = "force_shutdown_skin";
    private static final String DEFAULT_FONT_PATH = "fonts/font.ttf";

    // 文案中带 html 标签时取其纯文本
    public static String getTextFromHtml(String text) {
        // Only text containing '<' goes through Html.fromHtml; null and plain text are returned
        // unchanged. The result is flattened to a plain string, dropping spans.
        if (text == null || !text.contains("<")) {
            return text;
        }
        return Html.fromHtml(text).toString();
    }

    /**
     * Uses the same '<' test, but keeps the Spanned result so styles and links survive
     * TextView.setText.
     */
    public static CharSequence parseString(String text) {
        if (text == null || !text.contains("<")) {
            return text;
        }
        return Html.fromHtml(text);
    }

    public static boolean getForceShutdownSkin(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FORCE_SHUTDOWN_SKIN, false);
    }

    public static void saveForceShutdownSkin(Context context, boolean shutdown) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FORCE_SHUTDOWN_SKIN, shutdown).apply();
    }

    /**
     * 给 context 的 LayoutInflater 装上 SkinFactory2 (动态文案), 已有 Factory2 时不动
     */
    public static void hookLayoutInflater(Context context, String pluginKey) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A LayoutInflater accepts a factory only once, so an inflater that already has a Factory2
        // is left alone and gets no dynamic text from this call.
        if (inflater.getFactory2() == null) {
            inflater.setFactory2(new SkinFactory2(pluginKey));
        } else {
            PluginLogger.detail("hookLayoutInflater: factory2 already set");
        }
    }

    public static void replaceFont(View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        // Recurses depth-first. Every TextView, including subclasses such as Button, gets the
        // typeface; ViewGroups pass it to each child; other views are skipped.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceFont(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * 皮肤包布局里的 id 换回原包 id, 让 findViewById(R.id.x) 找得到
     */
    public static void replaceId(View view, String pluginKey) {
        if (view == null) {
            return;
        }
        SkinManager skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
        if (view.getId() != View.NO_ID) {
            view.setId(skinManager.antiGetIdentifier(view.getId()));
        }
        // RelativeLayout rules hold sibling ids, so they are remapped with the same mapping. A
        // rule such as below=@id/x then still points at the renamed sibling.
        updateRelativeLayoutLayoutParams(view, pluginKey);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceId(group.getChildAt(i), pluginKey);
            }
        }
    }

    public static void updateRelativeLayoutLayoutParams(View view, String pluginKey) {
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        SkinManager skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
        // getRules hands back the params' own array, so writing into it changes the layout rules
        // in place.
        int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
        for (int i = 0; i < rules.length; i++) {
            // Only positive entries are mapped. 0 means the rule is unset, and RelativeLayout.TRUE
            // (-1) marks boolean rules such as alignParentTop, which are not ids.
            if (rules[i] > 0) {
                rules[i] = skinManager.antiGetIdentifier(rules[i]);
            }
        }
    }

    public static Typeface getTypeface(AssetManager assets, PluginLanguage language) {
        // Uses the language's font path when set, otherwise fonts/font.ttf. createFromAsset throws
        // for a missing asset, which becomes a null return that replaceFont ignores.
        String path = language != null && !TextUtils.isEmpty(language.getFontPath()) ? language.getFontPath() : DEFAULT_FONT_PATH;
        try {
            return Typeface.createFromAsset(assets, path);
        } catch (Exception e) {
            PluginLogger.detail("no typeface at " + path);
            return null;
        }
    }

    /**
     * Views that are not TextViews, including null, are ignored by this and the other color
     * setters.
     */
    public static void setTextColor(View view, ColorStateList color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setLinkTextColor(View view, ColorStateList color) {
        if (view instanceof TextView) {
            ((TextView) view).setLinkTextColor(color);
        }
    }

    public static void setLinkTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setLinkTextColor(color);
        }
    }

    public static void fixTextSelectHandleBug(View view, String pluginKey) {
        // 皮肤资源下 TextView 的选择手柄取不到 drawable: 可选文字的控件关掉选择
        if (view instanceof TextView && ((TextView) view).isTextSelectable()
                && PluginManager.getInstance(pluginKey).getApplySkin()) {
            ((TextView) view).setTextIsSelectable(false);
        }
    }

    /**
     * 布局里 android:text="@string/x" 的控件, 换成动态文案里 x 的值
     */
    public static void dynamicText(View view, AttributeSet attrs, String pluginKey) {
        if (!(view instanceof TextView) || attrs == null) {
            return;
        }
        // Reads the raw @string reference from the layout XML attribute android:text. Literal text
        // or no text yields 0, and the view is left alone.
        int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        if (resId == 0) {
            return;
        }
        try {
            // The lookup key is the resource entry name, so @string/login_title selects the
            // TextCache entry login_title. A missing key keeps the inflated text; a failed lookup
            // is only logged.
            String key = view.getContext().getResources().getResourceEntryName(resId);
            String value = TextCache.getInstance().textHashMap.get(key);
            if (value != null) {
                ((TextView) view).setText(parseString(value));
            }
        } catch (Exception e) {
            PluginLogger.detail("dynamicText failed: " + e.getMessage());
        }
    }

    public static String hexBytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is masked to 0..255 and printed as two lower-case hex digits, so -1 gives
            // "ff" and the output is twice the input length.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] md5(byte[] bytes) {
        try {
            // Returns the 16-byte digest, or null if MD5 is unavailable.
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
