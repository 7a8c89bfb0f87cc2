/*
 * Forwards an activity's lifecycle and input callbacks to this UI. Results, touches, back presses
 * and destroy are passed on to the fragment held by config, but only when config and that fragment
 * are both non-null. The other callbacks are empty hooks for subclasses. The constructor creates a
 * FlowCallback state, gets the MessageHub for the activity, registers itself as a listener and
 * keeps the PageActionHandler it gets back as dispatcher.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.BasePage;
import com.netease.mpay.oversea.MessageHub;
import com.netease.mpay.oversea.MessageListener;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.PageActionHandler;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.ServerPacket;

/**
 * UI基础类
 *
 */
public class BaseActivityUi implements MessageListener<ServerPacket> {
    protected final Activity activity;
    /**
     * Flow state for this UI; reset clears it but keeps the same instance.
     */
    protected FlowCallback uiState;
    protected MessageHub hub;
    protected PageActionHandler dispatcher;
    /**
     * Not assigned here; while it stays null, every fragment forward below is skipped.
     */
    protected SdkConfig config;

    public  BaseActivityUi(Activity activity) {
        this.activity = activity;
        uiState = new FlowCallback(activity);
        hub = MessageHub.getInstance(activity);
        // Registration happens in the constructor, so onServerMessage can be reached as soon as
        // construction ends; subclasses route actions through the returned handler.
        this.dispatcher = hub.register(this);
    }

    public void reset() {
        uiState.clear();
    }

    @Override
    public boolean onServerMessage(ServerPacket receive, BasePage page) {
        OverseaLog.debug("onReceive[server]："+page.getCode());
        return false;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (config != null && config.getFragment() != null) {
            config.getFragment().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
        if (config != null && config.getFragment() != null) {
            config.getFragment().onTouchEvent(event);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRestoreState(Bundle savedState) {
    }

    public void onSaveState(Bundle outState) {
    }

    /**
     * Returns false unless a fragment exists and that fragment itself reports that it consumed the
     * back press.
     */
    public boolean onBackPressed() {
        return config != null && config.getFragment() != null && config.getFragment().onBackPressed();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onDestroy() {
        if (config != null && config.getFragment() != null) {
            config.getFragment().onDestroy();
        }
    }

    public void onRestart() {
    }
}
