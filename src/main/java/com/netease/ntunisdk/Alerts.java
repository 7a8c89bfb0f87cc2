/*
 * Shows a custom-styled alert dialog on an Activity and sizes it from the screen. alert builds a
 * platform AlertDialog only for its cancel behaviour, shows it, then replaces its content with an
 * inflated layout. That layout holds a message and two optional buttons whose clicks call the
 * caller's listeners and dismiss the dialog. DialogInfo measures the display and corrects width
 * and height against the activity's requested orientation, and alert uses 80% of the shorter side
 * as the dialog width. clearDialogFocusable and resetDialogFocusable bracket the show-and-layout
 * steps so the window is non-focusable only during them.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.onmyoji.hmt2.R;

public class Alerts {


    public static void alert(Context context, CharSequence msg, String ok_text, final DialogInterface.OnClickListener ok_listener, final String cancel_text, final DialogInterface.OnClickListener cancel_listener, boolean cancelable) {

        // An empty or null message shows nothing and calls no listener.
        if (TextUtils.isEmpty(msg)){
            return;
        }
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (cancelable) {
            // Outside touches are disabled below, so this fires on back press. It goes to the
            // negative listener when cancel_text is non-empty, otherwise to the positive listener
            // when ok_text is non-empty; with neither text, no listener runs.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!TextUtils.isEmpty(cancel_text)) {
                        if (cancel_listener != null) {
                            cancel_listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    } else if (TextUtils.isEmpty(cancel_text) && !TextUtils.isEmpty(ok_text)) {
                        if (ok_listener != null) {
                            ok_listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }
            });
        }
        final android.app.AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        Window window = alert.getWindow();
        // The window stays non-focusable from before show until the custom layout is applied;
        // resetDialogFocusable below restores focus so the buttons can take input.
        clearDialogFocusable(window);
        try{
            alert.show();
        }catch (Throwable e){
            e.printStackTrace();
            return;
        }
        LayoutInflater inflater=LayoutInflater.from(context);
        // Content is set after show, so everything visible comes from this layout; the builder
        // itself sets no title, message or buttons.
        View dialogView = inflater.inflate(R.layout.share_twitter_dialog, null, false);
        DialogInfo info = new DialogInfo();
        // The context must be an Activity or this cast throws ClassCastException.
        info.getScreenInfo((Activity) context);
        // Width is 80% of the shorter corrected side, e.g. 1920x1080 gives 1080 * 0.8 = 864 px, in
        // either orientation.
        int width = (int) (Math.min(info.mScreenWidth, info.mScreenHeight) * 0.8);
        alert.setContentView(dialogView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (window!=null) {
            // A transparent background lets the layout's own drawable show instead of the platform
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        resetDialogFocusable(window);

        TextView messageTextView = ((TextView)dialogView.findViewById(R.id.share_twitter__alert_message));
        messageTextView.setText(msg);

        TextView positiveButton = ((TextView)dialogView.findViewById(R.id.share_twitter__positive_button));
        // A button is shown whenever its text is non-null, even if empty, while the cancel routing
        // above tests with isEmpty.
        if (ok_text!=null) {
            positiveButton.setText(ok_text);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ok_listener!=null) {
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    }
                    // dismiss does not fire the OnCancelListener, so a button click never also
                    // runs the cancel routing above.
                    alert.dismiss();
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        TextView negativeButton = ((TextView)dialogView.findViewById(R.id.share_twitter__negative_button));
        if (cancel_text!=null) {
            negativeButton.setText(cancel_text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel_listener!=null) {
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    }
                    alert.dismiss();
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets FLAG_NOT_FOCUSABLE; a null window is ignored, so callers can pass getWindow directly.
     */
    public static void clearDialogFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Counterpart of clearDialogFocusable; without this call the flag stays set and the dialog
     * cannot take focus.
     */
    public static void resetDialogFocusable(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Holds display metrics for one measurement; the fields are filled only by getScreenInfo,
     * which alert calls once per dialog.
     */
    public static class DialogInfo {
        private static final String TAG = "Twitter SDK";

        public float mDensity;  //像素缩放比例
        private int mScreenWidth;//屏幕宽度
        private int mScreenHeight;//屏幕高度

        public int mViewPortWidth = 350;


        private WindowManager.LayoutParams mDialogLayoutParams;

        private void getScreenInfo(Activity activity) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A reported density of 0 falls back to 3, so the viewport divisions below never
            // divide by zero.
            mDensity = dm.density == 0 ? 3 : dm.density;
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            int densityDpi = dm.densityDpi;
            // vivo x21修复尺寸错误问题
            if ("vivo X21UD A".equals(Build.MODEL)) {
                // Both substitutions scale the reported size by 2/3, e.g. 2201x1080 becomes
                // 1467x720, and apply only at 320 dpi.
                if (densityDpi == 320 && mScreenWidth == 2201 && mScreenHeight == 1080) {
                    mScreenWidth = 1467;
                    mScreenHeight = 720;
                } else if (densityDpi == 320 && mScreenWidth == 1080 && mScreenHeight == 2201) {
                    mScreenWidth = 720;
                    mScreenHeight = 1467;
                }
            }
            // The requested orientation, not the current one, decides the swap; unspecified or
            // other values leave the reported size untouched.
            int screenOrientation = getGameActivityScreenOrientation(activity);
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                // A portrait activity measured as landscape, e.g. 1920x1080, is corrected to
                // 1080x1920.
                if (mScreenWidth > mScreenHeight) {
                    int temp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = temp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDpi);
                }
            } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                if (mScreenWidth < mScreenHeight) {
                    int temp = mScreenWidth;
                    mScreenWidth = mScreenHeight;
                    mScreenHeight = temp;
                    UniSdkUtils.d(TAG, "correct-- width:" + mScreenWidth + ",height:" + mScreenHeight + ",density:" + mDensity + ",densityDpi:" + densityDpi);
                }
            }
            // 屏幕是否宽屏
            if (isWideScreen()) {
                // Wide screens divide by density plus 0.5, giving a narrower viewport, e.g. 2340
                // px at density 3 gives 2340 / 3.5 = 668 instead of 780.
                mViewPortWidth = (int) (mScreenWidth * 1.0 / (mDensity + 0.5));
            } else {
                mViewPortWidth = (int) (mScreenWidth / mDensity);
            }
        }

        // 获取GameActivity 的屏幕方向
        private int getGameActivityScreenOrientation(Activity activity) {
            int screenOrientation = activity.getRequestedOrientation();
            return screenOrientation;
        }

        private boolean isWideScreen() {
            // Float comparison, e.g. 2340/1080 ≈ 2.17 exceeds 16/9 ≈ 1.78 and counts as wide,
            // while 1280/800 = 1.6 does not; a height of 0 with nonzero width gives Infinity and
            // counts as wide.
            return mScreenWidth * 1.0f / mScreenHeight > 16f / 9f;
        }
    }

}
