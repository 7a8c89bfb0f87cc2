package com.dev.downloader.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

//Holder for a weakly referenced context, so that it need not be passed through many interfaces
public class ContextRef {
    private final WeakReference<Context> ref;

    private static ContextRef instance;

    private ContextRef(Context context) {
        ref = new WeakReference<>(context);
    }

    /**
     * The first caller's context is kept and later arguments are ignored. get() returns null once
     * that context is collected.
     */
    public static ContextRef getInstance(Context context) {
        if (instance == null) {
            instance = new ContextRef(context);
        }
        return instance;
    }


    public Context get() {
        return ref.get();
    }
}
