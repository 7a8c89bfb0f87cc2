/*
 * Hosts a login web page in a WebView and turns the page's calls into callbacks on a
 * LoginPageListener. createView inflates the layout and sets up the WebView: JavaScript and DOM
 * storage on, every resource request passed through WebResourceInterceptor, and a Bridge exposed
 * as "NtMpay". loadUrl may be called before or after createView, because the url is kept and
 * loaded once the WebView exists. Each Bridge method is invoked by the page off the UI thread and
 * reposts itself through runOnUiThread before reaching the listener. show, pausePage and
 * createView keep the active flag that isPageActive reports.
 */
package com.netease.mpay.oversea.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.httpdns.WebResourceInterceptor;
import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginParams;
import com.netease.mpay.oversea.LoginResultParser;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.R;

import org.json.JSONObject;

/**
 * The web login page: a WebView whose requests go through HttpDNS ({@link WebResourceInterceptor}) and whose page
 * talks back through the JS bridge "NtMpay" to a {@link LoginPageListener}.
 */
public class LoginPage2 {

    /**
     * Only onBack, onSetSpwd, onError and onLoginResult must be implemented; the other three have
     * empty defaults, so the page's verify, pnLogin and postMsgToNative calls are dropped unless
     * they are overridden.
     */
    public interface LoginPageListener {
        void onBack();

        default void onVerify(String info) {
        }

        void onSetSpwd(String cipher);

        default void onPNLogin(String info) {
        }

        default void postMsgToNative(String msg) {
        }

        void onError(int code, ErrorInfo info);

        void onLoginResult(String currentUrl, LoginInfo info);
    }

    protected final Activity activity;
    protected final boolean showBack;
    public TransmissionData.LoginData loginData;
    public LoginParams loginParams;
    /**
     * May stay null: every Bridge call checks it when the posted runnable runs, not when the page
     * calls.
     */
    private LoginPageListener listener;
    private WebView webView;
    private View view;
    /**
     * The last url asked for; createView loads it, and loginResult falls back to it while no
     * WebView exists.
     */
    private String url;
    /**
     * True after createView or show and false after pausePage; hide leaves it unchanged, so a
     * hidden page still counts as active until it is paused.
     */
    private boolean active;

    public LoginPage2(Activity activity, boolean showBack) {
        this.activity = activity;
        this.showBack = showBack;
    }

    public void setListener(LoginPageListener listener) {
        this.listener = listener;
    }

    /**
     * Before createView this only stores the url; afterwards it loads it at once.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View createView(int layoutId, ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        webView = view.findViewById(R.id.netease_mpay_oversea__webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The default client's response is handed to the interceptor along with the
                // request, and the interceptor's return is what the WebView uses.
                return WebResourceInterceptor.shouldInterceptRequest(request, super.shouldInterceptRequest(view, request));
            }
        });
        webView.addJavascriptInterface(new Bridge(), "NtMpay");
        active = true;
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    public View getView() {
        return view;
    }

    public boolean isPageActive() {
        return active;
    }

    /**
     * Makes the view visible and resumes the WebView, the counterpart of hide plus pausePage.
     */
    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.onResume();
        }
        active = true;
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the WebView without hiding its view; callers pair it with hide where the page should
     * also disappear.
     */
    public void pausePage() {
        if (webView != null) {
            webView.onPause();
        }
        active = false;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * runOnUiThread runs the runnable at once when called on the UI thread and queues it
     * otherwise.
     */
    private void post(Runnable r) {
        activity.runOnUiThread(r);
    }

    /** What the web page calls. */
    class Bridge {
        /**
         * WebView calls these methods on its own background thread, so each one posts to the UI
         * thread; the listener is read only inside the runnable, so a listener set in the meantime
         * receives the call.
         */
        @JavascriptInterface
        public void back() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onBack();
                }
            });
        }

        @JavascriptInterface
        public void verify(final String info) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onVerify(info);
                }
            });
        }

        @JavascriptInterface
        public void setSpwd(final String cipher) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onSetSpwd(cipher);
                }
            });
        }

        @JavascriptInterface
        public void pnLogin(final String info) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPNLogin(info);
                }
            });
        }

        @JavascriptInterface
        public void postMsgToNative(final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.postMsgToNative(msg);
                }
            });
        }

        @JavascriptInterface
        public void error(final int code, final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The page's code is passed both as the callback's argument and inside the
                    // ErrorInfo, together with the page's message.
                    if (listener != null) listener.onError(code, new ErrorInfo(code, message));
                }
            });
        }

        @JavascriptInterface
        public void loginResult(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Without a listener the result is not even parsed.
                    if (listener == null) {
                        return;
                    }
                    try {
                        // Malformed JSON or any exception from the parser ends in the catch, which
                        // logs it and reports code 10001 to the same listener instead of a result.
                        LoginInfo info = LoginResultParser.parse(new JSONObject(json));
                        // Reports the WebView's current address, which may differ from the stored
                        // url after redirects, and falls back to the stored url when there is no
                        // WebView.
                        listener.onLoginResult(webView != null ? webView.getUrl() : url, info);
                    } catch (Exception e) {
                        OverseaLog.logException(e);
                        listener.onError(10001, new ErrorInfo(10001, null));
                    }
                }
            });
        }
    }
}
