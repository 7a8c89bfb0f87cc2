/*
 * Hosts a BaseFlow chosen at runtime by class name and forwards the activity's lifecycle, results,
 * focus changes and back presses to it. onCreate loads the class, attaches the flow and lets it
 * read the intent and saved state. With no usable flow the activity finishes at once, which is why
 * every callback checks for null. The flow is released only when the activity is finishing.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hosts the {@link BaseFlow} named by the extra "class_name"; the browser returns here through the redirect scheme. */
public class MpayActivityStub extends Activity {
    private BaseFlow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra("class_name");
        if (className != null) {
            try {
                // The class is loaded without running its static initialisers, must be a BaseFlow
                // subclass and needs a no-argument constructor; any failure is logged and leads to
                // finish.
                flow = Class.forName(className, false, MpayActivityStub.class.getClassLoader())
                        .asSubclass(BaseFlow.class).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                OverseaLog.logException(e);
                flow = null;
            }
        }
        if (flow == null) {
            finish();
            return;
        }
        // Attaching first gives the flow its activity before it reads the intent and the state
        // that saveState stored.
        flow.attach(this);
        flow.initFromIntent(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the flow read the data of a later delivery, such as the
        // browser's redirect, through getIntent.
        setIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (flow != null) flow.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flow != null) flow.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (flow != null) flow.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (flow != null) flow.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (flow != null) flow.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (flow != null) flow.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flow != null) flow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (flow != null) flow.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        if (flow == null || !flow.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without finishing, such as a configuration change, skips onRelease.
        if (flow != null && isFinishing()) {
            flow.onRelease();
            flow = null;
        }
    }
}
