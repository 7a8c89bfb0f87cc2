/*
 * Layout inflater factory that builds views by reflection through their public (Context,
 * AttributeSet) constructor. It then hands each result, null included, to SkinUtils for the
 * text-selection-handle fix and dynamic text. Dotted names are loaded as given, while bare names
 * are tried under three framework packages in order, using the inflating context's class loader.
 * Constructors are cached by class name. Only the four-argument onCreateView does work, and the
 * three-argument one always returns null.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.lang.reflect.Constructor;
import java.util.WeakHashMap;

public class SkinFactory2 implements LayoutInflater.Factory2 {

    /**
     * Only successful lookups are stored, so a name that fails to load is looked up again on every
     * request.
     */
    private final WeakHashMap<String, Constructor<? extends View>> constructorHashMap = new WeakHashMap<>();
    /**
     * A view class lacking this two-argument public constructor cannot be created here.
     */
    private final Class<?>[] constructClasses = new Class[]{Context.class, AttributeSet.class};

    /**
     * Order matters: "Button" is tried as android.widget.Button before the other packages.
     */
    private final String[] typeViews = {
            "android.widget.",
            "android.webkit.",
            "android.app."
    };
    private final String pluginKey;

    public SkinFactory2(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        // A null result here lets the inflater create the view itself. An example is a bare "View"
        // tag, since its android.view package is not in typeViews and loading plain "View" fails.
        View view = createViewFormTag(name, context, attrs);
        if (view == null) {
            view = createViewFromReflect(name, context, attrs);
        }

        SkinUtils.fixTextSelectHandleBug(view, pluginKey);
        SkinUtils.dynamicText(view, attrs, pluginKey);
        return view;
    }

    /**
     * Creates the view for a tag; unqualified names are tried with each framework package prefix.
     */
    private View createViewFormTag(String name, Context context, AttributeSet attrs) {

        if (-1 != name.indexOf('.')) {
            return createViewFromReflect(name, context, attrs);
        }

        View view = null;
        for (String typeView : typeViews) {
            view = createViewFromReflect(typeView + name, context, attrs);
            if (view != null) {
                break;
            }
        }

        return view;
    }

    /**
     * 利用反射生成View
     */
    private View createViewFromReflect(String name, Context context, AttributeSet attrs) {

        // A null constructor (class missing or lacking the signature) makes newInstance throw. The
        // catch below turns that, like any construction failure, into a null result.
        Constructor<? extends View> constructor = getReflectViewConstructor(context, name);

        try {
            return constructor.newInstance(context, attrs);
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    private Constructor<? extends View> getReflectViewConstructor(Context context, String name) {
        Constructor<? extends View> constructor = constructorHashMap.get(name);
        if (null == constructor) {

            try {
                // The context's loader is used, so classes visible to the inflating context can be
                // found by name.
                ClassLoader loader = context.getClassLoader();
                Class<? extends View> clazz = loader.loadClass(name).asSubclass(View.class);
                constructor = clazz.getConstructor(constructClasses);
                constructorHashMap.put(name, constructor);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                //ignore
            }
        }
        return constructor;
    }


}
