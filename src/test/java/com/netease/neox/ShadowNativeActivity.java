package com.netease.neox;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's NativeActivity: runs Activity's own lifecycle, the engine library is not loaded. */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    /**
     * Each lifecycle method below runs Activity's own version on this object and skips
     * NativeActivity's body. A step left without an override here would run NativeActivity's code.
     */
    @RealObject
    private NativeActivity real;

    @Implementation
    protected void onCreate(Bundle b) {
        // The Bundle parameter type must be named so that the reflective lookup finds
        // onCreate(Bundle).
        Shadow.directlyOn(real, Activity.class, "onCreate", ClassParameter.from(Bundle.class, b));
    }

    @Implementation
    protected void onStart() {
        Shadow.directlyOn(real, Activity.class, "onStart");
    }

    @Implementation
    protected void onResume() {
        Shadow.directlyOn(real, Activity.class, "onResume");
    }

    @Implementation
    protected void onPause() {
        Shadow.directlyOn(real, Activity.class, "onPause");
    }

    @Implementation
    protected void onStop() {
        Shadow.directlyOn(real, Activity.class, "onStop");
    }

    @Implementation
    protected void onDestroy() {
        Shadow.directlyOn(real, Activity.class, "onDestroy");
    }
}
