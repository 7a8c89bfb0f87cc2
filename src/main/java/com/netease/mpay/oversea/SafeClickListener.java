/*
 * Debounced click listener: subclasses implement onSafeClick, which the parent class's filtered
 * click calls, and each of the four conversion methods returns this same object.
 */
package com.netease.mpay.oversea;

import android.view.View;

import com.netease.ntunisdk.core.others.OnUnShiveringClickListener;

/** A click listener that drops repeated clicks within 500 ms (the debounce of OnUnShiveringClickListener). */
public abstract class SafeClickListener extends OnUnShiveringClickListener {

    protected abstract void onSafeClick(View v);

    @Override
    protected void onUnShiveringClick(View v) {
        onSafeClick(v);
    }

    /**
     * Any of these can be passed wherever a View.OnClickListener is expected.
     */
    public View.OnClickListener create() {
        return this;
    }

    public View.OnClickListener asClickListener() {
        return this;
    }

    public View.OnClickListener wrap() {
        return this;
    }

    public View.OnClickListener toClickListener() {
        return this;
    }
}
