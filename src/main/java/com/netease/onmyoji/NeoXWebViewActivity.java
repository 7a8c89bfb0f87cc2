/*
 * Shows a full-screen web page inside the game as a vertical stack: a strip sized to the display
 * cutout, a title bar with back, forward, refresh and close buttons, and a content area where a
 * loading page covers the main WebView until its first page finishes. onCreate reads the launch
 * extras, builds that layout, loads the requested URL and sets the orientation. onResume and
 * onConfigurationChanged keep the strip matched to the current orientation and cutout. The page's
 * file inputs open a gallery-or-camera chooser whose result returns through onActivityResult, and
 * long-pressing an image offers to save it to the gallery on a worker thread. Closing, the default
 * user agent and custom-scheme links are reported to the native side through
 * NativeInterface.NativeCallGameCallback.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.neox.NativeInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also acts as the WebView's download listener, so file downloads are handed to another app
 * instead of being handled here.
 */
public class NeoXWebViewActivity extends Activity implements DownloadListener {

    /**
     * Position of the last long press in WebView coordinates, recorded by m_gestureDetector and
     * used to place the save-image popup.
     */
    private int m_downX;
    private int m_downY;
    /**
     * Receives every touch on m_webView so its onLongPress can record m_downX and m_downY; it is
     * created at the end of createWebView, before any touch can arrive.
     */
    private GestureDetector m_gestureDetector;

//#################WEBVIEW 文件选择文件管理###############//
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending result callbacks of the page's file input: mUploadMessage for the single-Uri
     * openFileChooser path, this one for onShowFileChooser. Each is answered once in
     * onActivityResult and then set to null so the next chooser can start.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that tell onActivityResult which of the two pending callbacks the returned
     * Intent belongs to.
     */
    private final static int FILECHOOSER_RESULTCODE=1111;
    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2222;
    /**
     * Content Uri for m_captureFile from the app's file provider, set only above API 23, where the
     * camera app is given this instead of a file Uri.
     */
    private Uri photoURI = null;
    /**
     * Fixed file the camera writes into. onCreate and onShowFileChooser delete it first, so its
     * existence after the chooser returns means a photo was just taken.
     */
    private File m_captureFile = null;
    /**
     * Directory holding m_captureFile: the "NeoXRoot" path from the "neox_config" preferences with
     * "/res/picked_img" appended.
     */
    private String m_pick_root = null;
//#################WEBVIEW 文件选择文件管理 end###############//

    private WebView m_webView = null;
    /**
     * The loading-page WebView stacked over m_webView; NeoXWebViewClient hides it once a real page
     * finishes.
     */
    private View m_progressbar = null;
    private View m_layout = null;
    /**
     * Strip above the title bar whose height follows the display cutout; visible in portrait, gone
     * in landscape.
     */
    private RelativeLayout m_biasLayout = null;
    /**
     * Set in onCreate so the first onPageFinished clears history once, leaving that first page at
     * the bottom of the back stack.
     */
    private boolean m_clearHistory = false;

    /**
     * Strip height in pixels from the "device_bias" extra; 0 means updateDeviceBias measures it
     * from the display cutout instead.
     */
    private int m_device_bias = 0;
    /**
     * The intent's default of 2 matches neither branch in onCreate, so the requested orientation
     * is then left as it is.
     */
    private int m_orientation = 0;//0为横屏，1为竖屏，可以控制webview方向
    private int m_is_reset_orientation = 0;

    private final static int OTHER_UI_OPTION = 1285;
    /**
     * Applied to m_layout in onCreate and again each time the window regains focus.
     */
    private  final static int KITKAT_UI_OPTION = 3846;//沉浸式全屏标志

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are read before createLayout, which sizes the strip from m_device_bias.
        m_device_bias =  intent.getIntExtra("device_bias", 0);

        m_orientation = intent.getIntExtra("orientation", 2);
        m_is_reset_orientation = intent.getIntExtra("is_reset_orientation", 0);
        int show_loading = intent.getIntExtra("show_loading", 0);

        // createLayout is what assigns m_webView, m_progressbar and m_biasLayout, so it has to run
        // before any of them is used below.
        m_layout = createLayout(this);
        setContentView(m_layout);

        //隐藏导航栏，设置沉浸
        m_layout.setSystemUiVisibility(KITKAT_UI_OPTION);

        //webview可下载
        m_webView.setDownloadListener(this);

        SharedPreferences sp = getSharedPreferences("neox_config", MODE_PRIVATE);
        m_pick_root = sp.getString("NeoXRoot", null) + "/res/picked_img";
        // mkdirs also creates missing parent folders, so the capture file can later be written in
        // this directory.
        File dir = new File(m_pick_root);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        if (!getCacheDir().exists())
        {
            getCacheDir().mkdirs();
        }
        // A photo left from an earlier session is removed, so that after the chooser returns, the
        // file existing really means a new camera shot.
        m_captureFile = new File(dir, "neox_capture.png");
        m_clearHistory = true;
        if (m_captureFile.exists())
        {
            m_captureFile.delete();
        }

        // show_loading of 0 shows the page at once; any other value keeps the WebView hidden
        // behind the loading page until onPageFinished reveals it.
        if (show_loading == 0)
        {
            if (m_progressbar != null)
            {
                m_progressbar.setVisibility(View.GONE);
            }
            if (m_webView != null)
            {
                m_webView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (m_progressbar != null)
            {
                m_progressbar.setVisibility(View.VISIBLE);
            }
            if (m_webView != null)
            {
                m_webView.setVisibility(View.GONE);
            }
        }

        // Loading starts only after visibility is decided, so the loading page is already in place
        // when the first onPageFinished arrives.
        loadUrl(intent.getStringExtra("url"));

        //切换屏幕方向
        if (m_orientation == 0)//横屏
        {
            // The sensor variants still let the device turn between the two landscape (or two
            // portrait) sides. The request is made only when a different orientation is currently
            // requested.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        else if(m_orientation == 1){//竖屏
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {

        super.onWindowFocusChanged (hasFocus);

        // System UI flags are reapplied on every regain of focus, so the bars hidden in onCreate
        // are hidden again after focus returns to this window.
        if (hasFocus) {
            m_layout.setSystemUiVisibility(KITKAT_UI_OPTION);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Logs the download details under the tag "tag"; nothing here inspects them.
        Log.i("tag", "url=" + url);
        Log.i("tag", "userAgent=" + userAgent);
        Log.i("tag", "contentDisposition=" + contentDisposition);
        Log.i("tag", "mimetype=" + mimetype);
        Log.i("tag", "contentLength=" + contentLength);
        //启动浏览器下载
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);//启动系统浏览器下载
    }

    /**
     * Shared exit of the close button and of Back when there is no history: blanks the page, drops
     * its history, sends "on_close_webview" with an empty argument to the native side, then
     * finishes the activity.
     */
    public void hide() {
        m_webView.loadUrl("about:blank");
        m_webView.clearHistory();
        NativeInterface.NativeCallGameCallback("on_close_webview", "");
        finish();
    }

    public void loadUrl(String url)
    {
        m_webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up but acts only on down, so one press moves
        // back one page, or closes once. Every other key returns false here without reaching the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(m_webView.canGoBack()){
                    m_webView.goBack();//返回上一页
                }
                else {
                    hide();//关闭窗口
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation reaches this method without recreating the activity, so the strip is shown or
        // hidden here to match the new orientation.
        updateDeviceBias(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        Configuration config = getResources().getConfiguration();
        // Also run on every resume, which corrects the strip set up in createLayout from the raw
        // extra before any cutout was measured.
        updateDeviceBias(config);
    }

    /**
     * In landscape hides the strip; in portrait shows it and sets its height. A nonzero
     * m_device_bias is used as is. With 0 on API 28 and up, the cutout's safe top inset is used,
     * 69 px when that inset is 0, and 0 when there is no cutout. Below API 28 the height stays 0.
     */
    public void updateDeviceBias(Configuration config)
    {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏隐藏刘海区域
            if (m_biasLayout != null)
            {
                m_biasLayout.setVisibility(View.GONE);
            }
        } else {
            if (m_biasLayout != null)
            {
                m_biasLayout.setVisibility(View.VISIBLE);
                int bias = this.m_device_bias;
                //获取刘海安全区域高度
                if (bias == 0 && Build.VERSION.SDK_INT >= 28)//9.0
                {
                    // getRootWindowInsets, getDisplayCutout and getSafeInsetTop are all reached by
                    // reflection; any failure is only printed and leaves bias unchanged.
                    View decorView = getWindow().getDecorView();
                    Class<?> decorViewClass = decorView.getClass();

                    Method method_getRootWindowInsets = null;
                    try {
                        method_getRootWindowInsets = decorViewClass.getMethod("getRootWindowInsets");
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    WindowInsets insets = null;
                    if (method_getRootWindowInsets != null)
                    {
                        try {
                            insets = (WindowInsets)method_getRootWindowInsets.invoke(decorView);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Insets are null until the decor view has been attached and laid out, as on
                    // the first onResume; that case is handled by the listener below.
                    if (insets != null)
                    {
                        try {
                            Object displayCutout = insets.getClass().getMethod("getDisplayCutout").invoke(insets);
                            if (displayCutout != null)
                            {
                                if (m_device_bias == 0) {
                                    bias = (int)displayCutout.getClass().getMethod("getSafeInsetTop").invoke(displayCutout);
                                    if (bias == 0)//安全区域为0时给默认值
                                    {
                                        // Fallback when a cutout exists but reports a zero top
                                        // inset: 50 × 1.38 = 69 px.
                                        bias = (int)(50 * 1.38f);
                                    }
                                } else {
                                    bias = m_device_bias;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else if (decorView != null)
                    {
                        //insets还未就绪时，等待回调后再更新
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                Configuration config = getResources().getConfiguration();

                                updateDeviceBias(config);

                                //设置回监听，保证只调用一遍
                                final View decorView = getWindow().getDecorView();
                                decorView.setOnApplyWindowInsetsListener(null);
                                return insets;
                            }
                        });
                    }
                }

                // The height is written into the existing LayoutParams object; in the cases above
                // that leave bias at 0, the strip collapses to zero height.
                m_biasLayout.getLayoutParams().height = bias;
            }
        }
    }

    /** a title bar button's word, over its face */
    private static TextView buttonWord(Activity activity, int text, float scale) {
        TextView word = new TextView(activity);
        word.setText(text);
        word.setTextColor(0xFFFFFFFF);
        // Text size in raw pixels scaled like the buttons: at density 3.0 the scale is 1.5, giving
        // 30 px text.
        word.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * scale);
        word.setGravity(Gravity.CENTER);
        // The word fills its parent and centres itself, so it sits over the middle of the button
        // icon.
        word.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return word;
    }

    private LinearLayout createLayout(final Activity activity)
    {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screen_w = dm.widthPixels;
        int screen_h = dm.heightPixels;
        // scale is half the display density; at density 3.0 it is 1.5, which makes the title bar
        // 80 × 1.5 = 120 px tall.
        float scale = dm.density * Math.min(0.5f, 0.5f);

        float head_title_h = 80f * scale;

        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Initial strip height is the raw extra; updateDeviceBias replaces it with a measured
        // value on resume.
        final int bias = m_device_bias;
        m_biasLayout = new RelativeLayout(activity);
        m_biasLayout.setGravity(Gravity.CENTER);
        m_biasLayout.setBackgroundResource(R.drawable.neox_webview_head_bg);
        m_biasLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        m_biasLayout.getLayoutParams().height = bias;//刘海区域高度
        mainLayout.addView(m_biasLayout);
        //根据方向，隐藏隐藏头部
        Configuration config = getResources().getConfiguration();
        // For any other orientation value the strip keeps its default visibility, which is
        // visible.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            m_biasLayout.setVisibility(View.GONE);
        }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
            m_biasLayout.setVisibility(View.VISIBLE);
        }


        //添加控件
        RelativeLayout head_layout_title = new RelativeLayout(activity);
        head_layout_title.setGravity(Gravity.CENTER);
        head_layout_title.setBackgroundResource(R.drawable.neox_webview_head_bg);
        head_layout_title.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        head_layout_title.getLayoutParams().height = (int)(head_title_h);

        // margin_left is raw pixels while the spacing sub_margin is scaled. At scale 1.5 the back
        // button starts at 30 px, forward at 30 + 148 × 1.5 = 252 px and refresh at 30 + 444 = 474
        // px, each 207 × 99 px.
        final int margin_left = 30;
        final int sub_margin = 148;
        LinearLayout backBtn = new LinearLayout(activity);
        backBtn.setOrientation(LinearLayout.HORIZONTAL);
        backBtn.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rp.setMargins(margin_left, 0, 0, 0);
        backBtn.setLayoutParams(rp);
        backBtn.getLayoutParams().width = (int)(138f * scale);
        backBtn.getLayoutParams().height = (int)(66f * scale);
        backBtn.setBackgroundResource(R.drawable.neox_webview_btn_bg);

            LinearLayout backView = new LinearLayout(activity);
            backView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Back button only steps back in history; it never closes the window, which is left to
            // the close button and hardware Back.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(m_webView.canGoBack()){
                        m_webView.goBack();//返回上一页面
                    }
                }
            });
            // Darkens the button face with a translucent black filter while pressed and clears it
            // on release or cancel. Returning false leaves the event unconsumed, so the click
            // listener still fires.
            backBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {//ACTION_DOWN = 0
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            backView.setBackgroundResource(R.drawable.neox_webview_btn_back);
            // backView's LayoutParams were set just above, so they can be resized in place: the
            // icon is 99 × 46 scaled px inside the 138 × 66 button.
            backView.getLayoutParams().width = (int)(99f * scale);
            backView.getLayoutParams().height = (int)(46f * scale);
            backView.addView(buttonWord(activity, R.string.neox_webview_back, scale));

        backBtn.addView(backView);

        head_layout_title.addView(backBtn);

        LinearLayout forwardBtn = new LinearLayout(activity);
        forwardBtn.setOrientation(LinearLayout.HORIZONTAL);
        forwardBtn.setGravity(Gravity.CENTER);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Second slot, one scaled sub_margin to the right of the back button.
        rp.setMargins((int)(margin_left+sub_margin * scale), 0, 0, 0);
        forwardBtn.setLayoutParams(rp);
        forwardBtn.getLayoutParams().width = (int)(138f * scale);
        forwardBtn.getLayoutParams().height = (int)(66f * scale);
        forwardBtn.setBackgroundResource(R.drawable.neox_webview_btn_bg);
                LinearLayout forwardView = new LinearLayout(activity);
                forwardView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                forwardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forward only moves when the WebView has a next entry; otherwise the tap
                        // does nothing.
                        if(m_webView.canGoForward()){
                            m_webView.goForward();//前进到下一页面
                        }
                    }
                });
                // Same press tint as the back button.
                forwardBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {//ACTION_DOWN = 0
                                v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                v.getBackground().clearColorFilter();
                                v.invalidate();
                                break;
                            }
                        }
                        return false;
                    }
                });
                forwardView.setBackgroundResource(R.drawable.neox_webview_btn_forward);
                forwardView.getLayoutParams().width = (int)(99f * scale);
                forwardView.getLayoutParams().height = (int)(46f * scale);
                forwardView.addView(buttonWord(activity, R.string.neox_webview_forward, scale));

        forwardBtn.addView(forwardView);

        head_layout_title.addView(forwardBtn);

        LinearLayout refreshBtn = new LinearLayout(activity);
        refreshBtn.setOrientation(LinearLayout.HORIZONTAL);
        refreshBtn.setGravity(Gravity.CENTER);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Third slot, two scaled sub_margins to the right of the back button.
        rp.setMargins((int)(margin_left+sub_margin * scale * 2), 0, 0, 0);
        refreshBtn.setLayoutParams(rp);
        refreshBtn.getLayoutParams().width = (int)(138f * scale);
        refreshBtn.getLayoutParams().height = (int)(66f * scale);
        refreshBtn.setBackgroundResource(R.drawable.neox_webview_btn_bg);
            LinearLayout refreshView = new LinearLayout(activity);
            refreshView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads the current page.
                    m_webView.reload();
                }
            });
            refreshBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {//ACTION_DOWN = 0
                            v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });
            refreshView.setBackgroundResource(R.drawable.neox_webview_btn_refresh);
            refreshView.getLayoutParams().width = (int)(99f * scale);
            refreshView.getLayoutParams().height = (int)(46f * scale);
            refreshView.addView(buttonWord(activity, R.string.neox_webview_refresh, scale));

        refreshBtn.addView(refreshView);

        head_layout_title.addView(refreshBtn);

        LinearLayout closeBtn = new LinearLayout(activity);
        closeBtn.setOrientation(LinearLayout.HORIZONTAL);
        closeBtn.setGravity(Gravity.CENTER);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Close sits at the right edge, inset by the same unscaled 30 px margin.
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.setMargins(0, 0, margin_left, 0);
        closeBtn.setLayoutParams(rp);
        closeBtn.getLayoutParams().width = (int)(138f * scale);
        closeBtn.getLayoutParams().height = (int)(66f * scale);
        closeBtn.setBackgroundResource(R.drawable.neox_webview_btn_bg);
                LinearLayout closeView = new LinearLayout(activity);
                closeView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes through hide, the same path as hardware Back with no history.
                        hide();
                    }
                });
                closeBtn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {//ACTION_DOWN = 0
                                v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                v.getBackground().clearColorFilter();
                                v.invalidate();
                                break;
                            }
                        }
                        return false;
                    }
                });
                closeView.setBackgroundResource(R.drawable.neox_webview_btn_close);
                closeView.getLayoutParams().width = (int)(99f * scale);
                closeView.getLayoutParams().height = (int)(46f * scale);
                closeView.addView(buttonWord(activity, R.string.neox_webview_close, scale));
        closeBtn.addView(closeView);

        head_layout_title.addView(closeBtn);

        //////////////
        //添加内容
        RelativeLayout content_layout = new RelativeLayout(activity);
        content_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content_layout.setGravity(Gravity.CENTER);
        content_layout.setBackgroundColor(0xff000000);

        // m_webView is assigned here, before onCreate uses it for the download listener and the
        // first load.
        m_webView = createWebView(activity);
        RelativeLayout.LayoutParams btn_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_webView.setLayoutParams(btn_lp);
        content_layout.addView(m_webView);
        // The rule is added to the LayoutParams object already handed to the view, so it still
        // applies at the first layout pass.
        btn_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        //加载中页面
        WebView wv = new WebView(activity);

        // Loading screen: a second WebView showing a bundled asset page. It takes no focus and has
        // file access off, and since it has no NeoXWebViewClient, its own load never triggers the
        // page-finished handling.
        wv.setFocusable(false);
        wv.setFocusableInTouchMode(false);
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(false);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setTextZoom(100);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.setBackgroundColor(0xff000000);
        wv.loadUrl("file:///android_asset/webloading/index.html");
        wv.setBackgroundColor(0xff000000);

        btn_lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(btn_lp);
        // Added after m_webView, so it is drawn on top of it while visible.
        content_layout.addView(wv);
        btn_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_progressbar = wv;

        //////////////
        //开始布局摆放
        mainLayout.addView(head_layout_title);
        mainLayout.addView(content_layout);

        // Both start visible; onCreate then picks which one shows according to the show_loading
        // extra.
        m_progressbar.setVisibility(View.VISIBLE);
        m_webView.setVisibility(View.VISIBLE);

        // Sends the WebView's default user agent to the native side each time the layout is built.
        NativeInterface.NativeCallGameCallback("on_get_android_webview_useragent", getUserAgent());
        return mainLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Single-Uri path: delivers the picked Uri, or null when cancelled or no data came back,
        // then clears the callback. With no callback pending the result is ignored.
        if(requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage) return;
            Uri result = null;
            if(intent != null && resultCode == Activity.RESULT_OK )
            {
                result = intent.getData();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        else {
            if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                if (null == mUploadMessageForAndroid5) return;
                Uri result = null;
                if(intent != null && resultCode == Activity.RESULT_OK)
                {
                    result = intent.getData();
                }
                // Three outcomes: a picked file, a fresh camera photo, or nothing, each answered
                // exactly once.
                if(result != null)
                {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                }
                else  if(m_captureFile.exists()){

                    // Reads through the same kind of Uri the camera was given: the provider Uri
                    // above API 23, otherwise a file Uri.
                    if(Build.VERSION.SDK_INT > 23) result = photoURI;
                    else
                        result = Uri.fromFile(m_captureFile);
                    FileOutputStream out = null;
                    try {
                        Bitmap img = MediaStore.Images.Media.getBitmap(getContentResolver(), result);
                        // Longer edge is capped at 1024 and the other keeps the aspect ratio: 4000
                        // × 3000 becomes 1024 × (3000 × 1024 / 4000) = 1024 × 768. Images already
                        // within 1024 keep their size.
                        int max_edge = 1024;
                        int w = img.getWidth();
                        int h = img.getHeight();
                        int resize_w = 0;
                        int resize_h = 0;
                        if (w > h)
                        {
                            resize_w = Math.min(max_edge, w);
                            resize_h = h * resize_w / w;
                        }
                        else
                        {
                            resize_h = Math.min(max_edge, h);
                            resize_w = w * resize_h / h;
                        }
                        Bitmap resize_img = Bitmap.createScaledBitmap(img, resize_w, resize_h, true);
                        out = new FileOutputStream(m_captureFile);
                        // PNG is lossless, so Android's compress ignores the quality value 75 for
                        // this format.
                        resize_img.compress(Bitmap.CompressFormat.PNG, 75, out);
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The page always gets a file Uri of the capture file, even above API 23; if
                    // decoding or writing failed above, the file is delivered as it stands.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(m_captureFile)});
                }
                else
                {
                    // Cancelled with no photo: an empty array, not null, is delivered to the page.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }

                // Cleared so the WebView can open another chooser.
                mUploadMessageForAndroid5 = null;
            }
        }

    }

    /**
     * Downloads the image at str_path into a timestamped .jpg in external storage, copies it into
     * the MediaStore gallery, broadcasts a media scan for that path, deletes the file, then toasts
     * the outcome on the UI thread. It blocks on network I/O, so it is called from a worker
     * thread. Returns true only if no IOException, including a malformed URL or missing file,
     * occurred.
     */
    public boolean downloadNet(Activity activity, String str_path){

        URL url;
        int curr_size = 0;
        try {
            url = new URL(str_path);
            // Timestamp to the second in yyyyMMddHHmmss form, so two saves within one second share
            // a name.
            String name_path = "yys_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            InputStream inputStream = url.openConnection().getInputStream();
            File file = new File(Environment.getExternalStorageDirectory() + "/" + name_path +".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1204];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Running byte total, printed to standard output after each chunk.
                curr_size += len;
                System.out.println(curr_size);
                fileOutputStream.write(buffer, 0, len);
            }
            // The gallery keeps its own copy, which is why the file written above can be deleted
            // right after.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name_path, null);
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://"+file));
            sendBroadcast(localIntent);
            if (file.exists())
            {
                file.delete();
            }
            // Toasts have to be shown from the UI thread, while this method runs on a worker
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    String getUserAgent(){
        // Saves the current user agent, sets null to make the WebView fall back to its default,
        // reads that default, then restores the saved value, so the result is always the default
        // string.
        String f = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(null);

        String result = m_webView.getSettings().getUserAgentString();
        m_webView.getSettings().setUserAgentString(f);

        return result;
    }

    /**
     * Converts dp to pixels with rounding: 120 dp at density 2.75 gives 330 px.
     */
    public int dip2px(int value)
    {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(value * displayMetrics.density);
    }

    private WebView createWebView(final Activity activity)
    {
        WebView wv = new WebView(activity);
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.getSettings().setSupportZoom(false);
        wv.getSettings().setJavaScriptEnabled(true);
        // Unlike the loading page, the main WebView allows file access, mixed content in
        // compatibility mode and third-party cookies.
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setTextZoom(100);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);

        //通过反射移除searchBoxJavaBridge_接口
        try {
            // Removes the "searchBoxJavaBridge_" JavaScript interface by reflection; where the
            // method cannot be found or called, only a debug line is logged.
            java.lang.reflect.Method method = wv.getClass().getMethod("removeJavascriptInterface", new Class[]{String.class});
            method.invoke(wv, "searchBoxJavaBridge_");
        }catch (Exception ex){
            Log.d("NeoXWebView", "This API level do not support `removeJavascriptInterface`");
        }

        wv.setWebViewClient(new NeoXWebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            // Not an override in this API level; it runs only when a WebView calls openFileChooser
            // by name. An earlier pending callback is answered with null so that page is not left
            // waiting, then an image-only content picker opens.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }


            // For Android 5.0
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (mUploadMessageForAndroid5 != null) {
                    // A callback still pending is answered with null before being replaced, so
                    // each callback is answered once.
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
                mUploadMessageForAndroid5 = filePath;

                // Removes any earlier photo, since onActivityResult treats the file's existence as
                // proof of a new shot.
                if(m_captureFile.exists()){
                    m_captureFile.delete();
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Above API 23 a file Uri passed to another app raises FileUriExposedException, so
                // a content Uri from the app's provider is used, with a read grant.
                if(Build.VERSION.SDK_INT > 23) //判读版本是否在7.0以上
                {
                    photoURI = G37FileProvider.getUriForFile(NeoXWebViewActivity.this, getPackageName() + ".g37provider", m_captureFile);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
                else
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_captureFile));

                // Create OpenableColumns intent
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // Create chooser intent
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                // Add camera intent
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePictureIntent});
                // Add filesystem intent
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                // Set title shown in chooser
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                chooserIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

                // Returning true tells the WebView that filePath will be answered, which
                // onActivityResult does.
                return true;
            }
        });


        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch feeds the gesture detector, which records the long-press point
                // before the popup uses it.
                m_gestureDetector.onTouchEvent(motionEvent);
                //按下或抬起时确保获得焦点
                if(motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if(!view.hasFocus()){
                        // Focus is requested on press and release so text fields in the page can
                        // take keyboard input.
                        view.requestFocus();
                    }
                }
                // Returning false lets the WebView handle the touch normally.
                return  false;
            }
        });

        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult htr = ((WebView) view).getHitTestResult();

                // Only plain images and linked images open the save popup; other long presses fall
                // through to the WebView's default behaviour.
                if (htr.getType() != WebView.HitTestResult.IMAGE_TYPE &&         // 标准图片类型
                        htr.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {  // 带有链接的图片类型
                    return false;
                }
                // Popup of 120 × 40 dp, 330 × 110 px at density 2.75.
                final int item_width = dip2px(120);
                final int item_height = dip2px(40);
                final ItemLongClickedPopWindow itemLongClickedPopWindow = new ItemLongClickedPopWindow(
                        activity, ItemLongClickedPopWindow.IMAGE_VIEW_POPUPWINDOW, item_width, item_height);
                // Placed at the recorded long-press point, 40 px lower so it does not sit under
                // the finger.
                itemLongClickedPopWindow.showAtLocation(view,
                        Gravity.LEFT | Gravity.TOP,
                        m_downX, m_downY + 40);
                View longIv = itemLongClickedPopWindow.getView(R.id.item_longclicked_saveImage);
                longIv.setOnClickListener(new  View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        itemLongClickedPopWindow.dismiss();
                        //获取图片的路径：

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadNet(activity, htr.getExtra());
                            }
                        }).start();


                    }
                });

                // Returns false even after showing the popup, so the long press is not consumed.
                return false;
            }
        });

        // Only onLongPress is used; its coordinates feed the popup placement above.
        m_gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                m_downX = (int)e.getX();
                m_downY = (int)e.getY();
            }
        });
        return wv;
    }

    /**
     * Page callbacks for m_webView: reveals the page after each finished load, and decides which
     * URLs stay inside the WebView.
     */
    class NeoXWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The activity title follows the page title.
            setTitle(view.getTitle());
            // One-shot history clear after the first page, controlled by m_clearHistory from
            // onCreate.
            if (m_clearHistory) {
                m_webView.clearHistory();//清除历史记录
                m_clearHistory = false;
            }

            if (m_webView != null)
            {
                m_webView.setVisibility(View.VISIBLE);
            }

            // If the loading page is up it is hidden 300 ms after the page reports finished;
            // otherwise it is hidden at once.
            if (m_progressbar.getVisibility() == View.VISIBLE) {
                m_webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (m_progressbar != null)
                        {
                            m_progressbar.setVisibility(View.GONE);
                        }
                    }
                }, 300);
            } else {
                if (m_progressbar != null)
                {
                    m_progressbar.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // http, https and ftp load inside the WebView; any other scheme is handled here and
            // never loaded by it.
            if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("ftp:"))
            {
                // "yysp:" links go to the native side as "on_override_url" with the full URL.
                if (url.startsWith("yysp:"))
                {
                    NativeInterface.NativeCallGameCallback("on_override_url", url);
                    return true;
                }
                try
                {
                    // Other schemes open in whichever app handles them through ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                catch (ActivityNotFoundException e)
                {
                    // No app handles the scheme: still returns true, so the WebView does not try
                    // to load it.
                    e.printStackTrace();
                    return true;
                }
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }
    }

    /**
     * Popup shown on a long-pressed image, its content inflated from a layout chosen by type.
     */
    public class ItemLongClickedPopWindow extends PopupWindow {

        /**
         * Type codes for the popup; the switch in initTab handles only IMAGE_VIEW_POPUPWINDOW.
         */
        public static final int FAVORITES_ITEM_POPUPWINDOW = 0;
        public static final int FAVORITES_VIEW_POPUPWINDOW = 1;
        public static final int HISTORY_ITEM_POPUPWINDOW = 3;
        public static final int HISTORY_VIEW_POPUPWINDOW = 4;
        public static final int IMAGE_VIEW_POPUPWINDOW = 5;
        public static final int ACHOR_VIEW_POPUPWINDOW = 6;

        private Context context;
        private int type;
        private LayoutInflater itemLongClickedPopWindowInflater;

        private View itemLongClickedPopWindowView;

        public ItemLongClickedPopWindow(Context context, int type,
                                        int width, int heigth) {

            super(context);
            this.context = context;
            this.type = type;
            // initTab has to run before setContentView, because it is what creates the content
            // view.
            initTab();

            setWidth(width);
            setHeight(heigth);

            setContentView(itemLongClickedPopWindowView);
            // Outside touches reach the popup and, with focus enabled, a tap outside dismisses it.
            setOutsideTouchable(true);
            setFocusable(true);
        }

        private void initTab() {
            itemLongClickedPopWindowInflater = LayoutInflater.from(context);
            // Inflates list_item_longclicked_img for IMAGE_VIEW_POPUPWINDOW, the only type this
            // switch handles.
            switch (type) {
                case IMAGE_VIEW_POPUPWINDOW:
                    itemLongClickedPopWindowView = itemLongClickedPopWindowInflater
                            .inflate(R.layout.list_item_longclicked_img, null);
                    break;
            }
        }

        public View getView(int id) {
            // Looks up a child of the inflated content, such as the save button found by
            // R.id.item_longclicked_saveImage.
            return itemLongClickedPopWindowView.findViewById(id);
        }
    }
}
