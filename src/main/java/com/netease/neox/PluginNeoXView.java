/*
 * Registered under the name neoxview. When the activity is created, keeps the screen on and puts
 * the window into sticky immersive full screen. The system can bring the bars back while the
 * window lacks focus, so the same flags are applied again each time focus returns.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The engine's view: the NativeActivity window, kept on screen and full screen.
 */
public class PluginNeoXView extends PluginBase {
    @Override
    public String getName() {
        return "neoxview";
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUI(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Losing focus changes nothing; the flags are only reapplied on regain.
        if (hasFocus) {
            hideSystemUI(activity);
        }
    }

    private void hideSystemUI(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
