/*
 * Activity that hosts the SDK login UI as a plugin proxy and forwards its lifecycle to one
 * BaseActivityUi handler. onCreate sets up a full-screen, title-less, transparent window and
 * restores SDK state. It finishes early when recreated from saved state, when game id and channel
 * are not set, or when there is no intent. Otherwise it loads resources asynchronously, and
 * FinishCallback then posts FinishRunnable, which calls launch on the UI thread. launch picks
 * GuestCheck for launch type 20, or runs LoginFlow and lets LaunchRunnable choose the handler,
 * after which restoreUi replays the create, resume and focus events that handler missed.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.oversea.ui.BaseActivityUi;
import com.netease.mpay.oversea.ui.GuestCheck;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

public class MpayActivity extends PluginActivityProxy implements ITrackerHelper {

    public static final String CHANNEL_LOGIN_TYPE = "login_type";
    /**
     * Null until launch or LaunchRunnable assigns it; every forwarding call checks for null first.
     */
    protected BaseActivityUi handler;

    /**
     * True when the saved state carries the marker written in onSaveInstanceState; onCreate then
     * finishes instead of rebuilding the UI.
     */
    private boolean restoredState = false;
    /**
     * Records that onResume has run so restoreUi can replay it to a handler created later.
     */
    private boolean resumed = false;
    /**
     * Last window focus value, replayed by restoreUi only when it is true.
     */
    private boolean windowFocused = false;
    private boolean ignored = false;
    private Map<String, Object> pageProperties;
    private String pageName;

    /**
     * No-op for a null bundle; otherwise the SDK context restores its own state from it before the
     * marker is read.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        SdkContext.getInstance().restoreInstanceState(savedInstanceState);
        restoredState = savedInstanceState.getBoolean("consts0");
    }

    public void close() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null) {
            handler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (handler != null) {
            handler.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Unregisters from MessageHub after finishing; onDestroy unregisters again.
     */
    @Override
    public void finish() {
        super.finish();
        MessageHub.unregister(this);
    }

    @Override
    public String getAppKey() {
        return EventTracker.getInstance().getAppKey();
    }

    public BaseActivityUi getHandler() {
        return handler;
    }

    @Override
    public String getLibTag() {
        return EventTracker.getInstance().getLibTag();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public PluginHandler getPluginHandler() {
        return AppResources.getPluginHandler();
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }

    @Override
    public boolean isDynamicTextEnable() {
        return true;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.applyLocale(this);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            WindowHelper.applyImmersive(getWindow());
        } catch (Throwable t) {
            OverseaLog.logException(t);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back behaviour runs when there is no handler or when the handler returns
        // false.
        if (handler == null) {
            super.onBackPressed();
        } else {
            if (!handler.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false suppresses the panel menu for every feature.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OverseaLog.debug("onConfigurationChanged, orientation:" + newConfig.orientation);
        CommonUtils.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A configured orientation of 3 leaves the requested orientation unchanged; any other
        // value is requested, and errors from the request are ignored.
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable t) {
            }
        }
        // Read before super.onCreate and used only in the debug log.
        int currentOrienttion = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
        OverseaLog.debug("onCreate：" + savedInstanceState + ", orientation:" + currentOrienttion
                + ", target orientation:" + SdkContext.getSettings().getOrientation());

        MessageHub.register(this);
        Window win = getWindow();
        if (win != null) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The title feature must be requested before any content is set; content is first set
            // later, in launch.
            win.requestFeature(Window.FEATURE_NO_TITLE);
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowHelper.applyImmersive(win);
            WindowHelper.applyWindowLayout(win);
            // Starting dim; LaunchRunnable and LaunchCallback later set 0.1 or 0.45 depending on
            // the handler.
            win.setDimAmount(0.1f);
        }
        restoreState(savedInstanceState);

        // onSaveInstanceState always writes the marker, so any activity recreated from saved state
        // closes here.
        if (restoredState || !SdkContext.getInstance().isGameIdAndChannelSet()) {
            finish();
            return;
        }
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        CommonUtils.applyLocale(this);
        // The listener is added only when the layout is not already right-to-left and the settings
        // allow it; it stays attached, so it reapplies the locale and direction before every draw
        // and returns true so drawing proceeds.
        if (!CommonUtils.isRtlLayout(this) && SdkContext.getSettings().isLayoutRtlAllowed()) {
            final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    CommonUtils.applyLocale(MpayActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        WindowHelper.applyDirection(content, 4);
                    }
                    return true;
                }
            });
        }
        // Resources load asynchronously; the UI is built only when FinishCallback fires, using
        // this bundle and intent.
        AppResources.load(this, getOriginResources(),
                SdkContext.getSettings().resourceConfig, AppResources.getLoadOptions(),
                new FinishCallback(this, savedInstanceState, intent));
    }

    @Override
    protected void onDestroy() {
        // The handler is destroyed after the platform's onDestroy, then the loading indicator is
        // dismissed and panels are closed, with panel errors ignored.
        super.onDestroy();
        if (handler != null) {
            handler.onDestroy();
        }
        LoadingManager.getInstance().dismiss();
        try {
            getWindow().closeAllPanels();
        } catch (Throwable t) {
        }
        MessageHub.unregister(this);
        RestoreProxy.getInstance().uploadLoginData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent);
        if (intent != null) {
            // A fresh empty bundle is passed, not saved state; an existing handler is kept by
            // launch and LaunchRunnable and only gets onCreate again.
            Bundle saveInstanceState = new Bundle();
            launch(saveInstanceState, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (handler != null) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OverseaLog.debug("onRestart");
        WindowHelper.applyImmersive(getWindow());
        // Builds a configuration holding only the current SDK locale, through setLocale on newer
        // API levels and the locale field on older ones, and hands it to onConfigurationChanged,
        // which reapplies the locale.
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(CommonUtils.getCurrentLocale());
        } else {
            config.locale = CommonUtils.getCurrentLocale();
        }
        onConfigurationChanged(config);
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        OverseaLog.debug("onRestoreInstanceState");
        restoreState(savedInstanceState);
        if (handler != null) {
            handler.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        OverseaLog.debug("onRestoreInstanceState");
        restoreState(savedInstanceState);
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        OverseaLog.debug("onResume");
        try {
            WindowHelper.applyImmersive(getWindow());
        } catch (Throwable t) {
            OverseaLog.logException(t);
        }
        if (handler != null) {
            handler.onResume();
        }
        // Set after forwarding; a handler installed later still gets this resume through
        // restoreUi.
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkContext.getInstance().saveInstanceState(outState);
        // Marker read back by restoreState; it makes onCreate finish any activity recreated from
        // this bundle.
        outState.putBoolean("consts0", true);
        if (handler != null) {
            handler.onSaveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        OverseaLog.debug("onStart");
        CommonUtils.applyLocale(this);
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        OverseaLog.debug("onWindowFocusChanged");
        if (hasFocus) {
            try {
                WindowHelper.applyImmersive(getWindow());
            } catch (Throwable t) {
                OverseaLog.logException(t);
            }
        }

        if (handler != null) {
            handler.onWindowFocusChanged(hasFocus);
        }
        // Stored after forwarding so restoreUi can replay focus to a handler created later.
        windowFocused = hasFocus;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> pageProperties) {
        this.pageProperties = pageProperties;
    }

    /**
     * Shows the loading layout first, ignoring failures, then chooses how to build the handler
     * from the launch_type extra, which is -1 when absent.
     */
    final void launch(Bundle savedInstanceState, Intent intent) {
        try {
            setContentView(R.layout.netease_mpay_oversea__loading_layout);
        } catch (Exception e) {
        }
        try {
            // 选择handler
            final int launchType = intent.getIntExtra("launch_type", -1);
            // Type 20 builds a GuestCheck only when no handler exists, reusing any existing one,
            // and calls its onCreate right away.
            if (launchType == 20) {
                if (handler == null) {
                    handler = new GuestCheck(MpayActivity.this);
                }
                handler.onCreate(savedInstanceState);
            } else {
                // A missing data bundle throws here and is caught below, which finishes the
                // activity.
                final TransmissionData.BaseData transData = intent.getBundleExtra(
                        "data").getParcelable("data");
                if (transData == null || !SdkContext.getInstance().isGameConfigValid()) {
                    finish();
                    return;
                }

                LoginFlow f = new LoginFlow();
                // On failure the error is reported through a wrapper around the payload and the
                // activity finishes; the LaunchRunnable passed alongside is what builds and shows
                // the handler.
                f.login(this, new SdkContext.FailureCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        HandlerFactory.TransmissionDataWrapper helper =
                                new HandlerFactory.TransmissionDataWrapper(transData);
                        helper.onLoginFailure(code, message);
                        MpayActivity.this.finish();
                    }
                }, new LaunchRunnable(this, transData, launchType, savedInstanceState));
            }
        } catch (Exception e) {
            OverseaLog.logException(e);
            finish();
        }
    }

    /**
     * Replays onCreate, then onResume if the activity has already resumed, then focus if the
     * window already has it, so a handler created after those events still receives them.
     */
    final void restoreUi(Bundle savedInstanceState) {
        if (handler == null) {
            return;
        }
        handler.onCreate(savedInstanceState);
        if (resumed) {
            handler.onResume();
        }
        if (windowFocused) {
            handler.onWindowFocusChanged(windowFocused);
        }
    }
}
