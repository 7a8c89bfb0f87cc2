/*
 * Base for flows driven by a host activity. Subclasses must implement attach and initFromIntent,
 * while every other lifecycle hook defaults to doing nothing.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** A flow hosted by {@link MpayActivityStub}: the stub hands its activity and lifecycle on to it. */
public abstract class BaseFlow {

    public abstract void attach(Activity activity);

    public abstract void initFromIntent(Bundle savedInstanceState);

    public void saveState(Bundle outState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onPostResume() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRelease() {
    }
}
