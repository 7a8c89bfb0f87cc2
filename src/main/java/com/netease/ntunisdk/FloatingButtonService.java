/*
 * Shows the app icon as a small draggable button in an overlay window above other apps while this
 * service runs. onCreate sizes and places the window and wires the touch and click listeners.
 * onStartCommand adds the view when drawing overlays is allowed, and onDestroy removes it. onTouch
 * moves the window with the finger and turns a touch without real movement into a click. It also
 * schedules DelayAdjustHandler so the button snaps to the nearer side edge 800 ms after the last
 * move. A click within one second of the previous click opens UniDeepLinkActivity; any other click
 * shows a toast.
 */
package com.netease.ntunisdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity;

import java.lang.ref.WeakReference;

public class FloatingButtonService extends Service implements View.OnTouchListener {

    private static final String TAG = "FloatingButtonService";
    /**
     * Largest gap in milliseconds between two taps for the second tap to open UniDeepLinkActivity
     * instead of showing the toast.
     */
    private static final long INTERVAL_PRESS_TIME = 1000;

    /**
     * Time of the previous tap; starting at 0 makes the first tap fall outside the interval, so it
     * shows the toast.
     */
    private long prePressTime = 0;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageButton button;
    private Handler delayHandler;
    /**
     * Last raw screen coordinates seen by onTouch, used to turn each move event into a delta.
     */
    private int x, y;
    /**
     * Stays ACTION_DOWN until the finger travels far enough to count as a drag; ACTION_UP checks
     * it to decide whether to click.
     */
    private int buttonAction;
    private int screenHeight;
    private int screenWidth;


    @Override
    public void onCreate() {
        super.onCreate();
        UniSdkUtils.i(TAG, "onCreate");
        Context context = this;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Display display = windowManager.getDefaultDisplay();

        // Display.getSize exists from API 13; older releases only offer getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        // 实例化动作属性
        delayHandler = new DelayAdjustHandler(this);

        // From Android O an overlay above other apps must use TYPE_APPLICATION_OVERLAY; earlier
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置不可聚焦 & 非触摸模态 的属性
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Square button one tenth of the shorter screen side, e.g. a 1080x1920 screen gives 108
        // px.
        int size = Math.min(screenWidth, screenHeight) / 10;
        layoutParams.width = size;
        layoutParams.height = size;

        layoutParams.x = 0;
        // Starts at the left edge, two fifths down the screen: 1920 * 2 / 5 = 768.
        layoutParams.y = screenHeight * 2 / 5;
        // 动态设置 ImageButton 相关属性
        button = new ImageButton(context.getApplicationContext());
        try {
            Drawable drawable = getPackageManager().getApplicationIcon(getPackageName());
            // Alpha 160 of 255 draws the icon partly transparent.
            drawable.setAlpha(160);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(drawable);
            } else {
                button.setBackgroundDrawable(drawable);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the app icon cannot be found, falls back to a drawable looked up by name in
            // this package.
            button.setBackgroundResource(
                    getResources()
                            .getIdentifier(
                                    "unishare_compat_floating_circle",
                                    "drawable",
                                    getPackageName()
                            ));
        }

        button.setOnTouchListener(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curPressTime = System.currentTimeMillis();
                // Taps more than INTERVAL_PRESS_TIME apart only show a toast; a tap within it
                // opens UniDeepLinkActivity, e.g. taps at t and t+600 ms launch on the second tap.
                if ((curPressTime - prePressTime) > INTERVAL_PRESS_TIME) {
                    // 切换后台 toast 提示
                    Toast.makeText(FloatingButtonService.this,
                            getResources().getIdentifier(
                                    "unishare_compat_float_again_to_back",
                                    "string",
                                    getPackageName()),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 切换后台
                    Intent intent = new Intent(FloatingButtonService.this,
                            UniDeepLinkActivity.class);
                    intent.putExtra("shouldCallback", false);
                    // NEW_TASK is needed because the activity is started from a Service context
                    // rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Updated on every tap, so a rapid third tap launches again as well.
                prePressTime = curPressTime;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        UniSdkUtils.i(TAG, "onBind: " + intent);
        // Binding is not supported; the service is only used as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UniSdkUtils.i(TAG, "onStartCommand: " + intent + "/" + flags + "/" + startId);
        // Adds the overlay on each start command; FloatingButtonUtil.startSingle sends only the
        // first one until stop is called.
        showFloatingWindow();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        UniSdkUtils.i(TAG, "onDestroy");
        dismissFloatingWindow();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        UniSdkUtils.i(TAG, "onUnbind: " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        UniSdkUtils.i(TAG, "onRebind:" + intent);
        super.onRebind(intent);
    }

    private void showFloatingWindow() {
        // Below Android M there is no runtime overlay check. From M on, nothing is shown unless
        // the user has allowed drawing over other apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            // 显示
            windowManager.addView(button, layoutParams);
        }
    }

    private void dismissFloatingWindow() {
        if (windowManager != null && button != null) {
            // Removes the view synchronously; clearing button makes a later dismiss or snap a
            // no-op.
            windowManager.removeViewImmediate(button);
            button = null;
        }
    }

    private void adjustFloatingWindow() {
        // E.g. with width 1080 the half is 540. A button at x 600 snaps to 1080 minus its width,
        // and one at x 540 or less snaps to 0.
        int halfWidth = screenWidth >> 1;

        if (layoutParams == null || button == null || windowManager == null) {
            UniSdkUtils.w(TAG, "null instance");
            return;
        }

        if (layoutParams.x <= halfWidth) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = screenWidth - button.getWidth();
        }
        if (windowManager != null && button != null) {
            windowManager.updateViewLayout(button, layoutParams);
        }
    }

    private void sendDelayAdjust() {
        // Dropping the pending message restarts the 800 ms wait on every move, so the snap happens
        // only once movement pauses.
        delayHandler.removeMessages(0);
        delayHandler.sendEmptyMessageDelayed(0, 800);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so the click is fired by hand through performClick on
        // ACTION_UP.
        boolean absorb = true;

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                buttonAction = event.getAction();
                break;
            case MotionEvent.ACTION_MOVE:
                // click 优先，不为点击时，节点才移动
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int movedX = newX - x;
                int movedY = newY - y;
                x = newX;
                y = newY;
                // The window follows the finger even for small moves that still count as a click.
                layoutParams.x += movedX;
                layoutParams.y += movedY;
                windowManager.updateViewLayout(v, layoutParams);

                // Only a move of more than 5 px, measured as abs(dx) + abs(dy) per event, marks
                // the gesture as a drag, so slight jitter still ends in a click.
                if (Math.abs(movedX) + Math.abs(movedY) > 5) {
                    buttonAction = event.getAction();
                }

                sendDelayAdjust();
                break;
            case MotionEvent.ACTION_UP:
                // click 优先，不为点击时，节点才移动
                if (buttonAction == MotionEvent.ACTION_DOWN) {
                    button.performClick();
                } else {
                    // After a drag the up event is not consumed and no click is fired.
                    absorb = false;
                }
                buttonAction = event.getAction();
                break;
            default:
                absorb = false;
                break;
        }
        return absorb;
    }


    /**
     * Runs the snap on the main looper, where views can be updated. The service is held weakly so
     * a pending delayed message does not keep a destroyed service alive.
     */
    private static final class DelayAdjustHandler extends Handler {

        private WeakReference<FloatingButtonService> mRef;

        DelayAdjustHandler(FloatingButtonService service) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatingButtonService service = mRef.get();
            // Null once the service has been garbage collected; the snap is then skipped.
            if (service != null) {
                service.adjustFloatingWindow();
            }
        }
    }
}
