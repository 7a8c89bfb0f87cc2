/*
 * Base for the func modules, holding weak references to the context and the SDK so that a module
 * does not keep them alive.
 */
package com.netease.ntunisdk.func;

import android.content.Context;

import com.netease.ntunisdk.base.SdkBase;

import java.lang.ref.WeakReference;

/**
 * 基础
 */
public abstract class FuncBase implements FuncInterface {
    protected WeakReference<Context> contextRef;
    protected WeakReference<SdkBase> sdkRef;

    @Override
    public void onCreate(SdkBase iSdkBase, Context context) {
        // Each reference is set once, from the first non-null argument.
        if (contextRef == null && context != null) {
            contextRef = new WeakReference<>(context);
        }
        if (sdkRef == null && iSdkBase != null) {
            sdkRef = new WeakReference<>(iSdkBase);
        }
    }

}
