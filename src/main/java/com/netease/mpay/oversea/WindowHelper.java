package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.ntunisdk.core.others.OnUnShiveringClickListener;

public class WindowHelper {
    public static String getDeviceId(Context context) {
        return context == null ? null : DeviceIdUtil.getDeviceId(context, SdkContext.getInstance().getGameId());
    }

    /** the SDK's screens run full screen: the system bars stay hidden until swiped in */
    public static void configureWindow(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideSystemUi(Window window) {
        configureWindow(window);
    }

    public static void applyImmersive(Window window) {
        configureWindow(window);
    }

    /** the SDK's screen fills the window */
    public static void applyWindowLayout(Window window) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /** the text direction of a view (View.TEXT_DIRECTION_RTL for a right-to-left language) */
    public static void applyDirection(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    /** a button keeps its (skinned) background */
    public static void applyButtonBackground(Drawable background, View button) {
        button.setBackground(background);
    }

    /** the height of the status bar, else the given one */
    public static int getDefaultHeight(Context context, int defaultHeight) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : defaultHeight;
    }

    public static void setNotFocusable(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void clearNotFocusable(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** a touch outside the focused input field closes the keyboard */
    public static boolean shouldHideKeyboard(View input, MotionEvent event) {
        if (input == null || !input.hasFocus()) {
            return false;
        }
        Rect rect = new Rect();
        input.getGlobalVisibleRect(rect);
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** a page view that no layout holds yet is put on the activity's window */
    public static void attachView(Activity activity, View view) {
        if (view != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void openUrl(Activity activity, String url) {
        if (!new UrlOpener(url).tryOpen(activity)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
    }

    /** a click listener that drops repeated clicks (as SafeClickListener) */
    public abstract static class PassportClickListener extends OnUnShiveringClickListener {
        protected abstract void onViewClick(View view);

        @Override
        protected void onUnShiveringClick(View v) {
            onViewClick(v);
        }
    }
}
