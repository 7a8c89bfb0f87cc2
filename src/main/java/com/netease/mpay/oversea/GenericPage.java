/*
 * Hosts a login page that shows web content and routes that page's events back to native
 * navigation and the login flow. createView must run first: it marks the shared loginConfig as a
 * web-content entry, installs a WebContentDialog as flowCallback, and builds the LoginFlowUi with
 * a LoginPage2 listener. The listener's messages set ageInfoUpdated, which decides what pressing
 * back does. onShow attaches the view and starts a single StatusMonitor that re-shows the page;
 * onDestroy unregisters loginFlowUi from MessageHub and stops that monitor.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.FlowCallback.ActivityResultEvent;
import com.netease.mpay.oversea.ui.LoginFlowUi;
import com.netease.mpay.oversea.ui.LoginPage2;
import com.netease.mpay.oversea.ui.StatusMonitor;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelpers;

import org.json.JSONObject;

public class GenericPage extends BaseAccountFragment {


    private LoginFlowUi loginFlowUi;
    private StatusMonitor statusMonitor;
    /**
     * Changed only by an "UpdateAgeInfo" message: true when its code is 0, false for any other or
     * missing code. A later message can reset it.
     */
    boolean ageInfoUpdated;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The local name refers to the same object as the field, so setting entry here changes
        // this.loginConfig too.
        TransmissionData.LoginData loginConfig = this.loginConfig;
        loginConfig.entry = LoginEntry.WEB_CONTENT;
        // flowCallback must exist before LoginFlowUi is built, because it is passed to the
        // constructor and also used by the listener below.
        flowCallback = new WebContentDialog(this.activity, loginConfig.scene);

        loginFlowUi = new LoginFlowUi(activity, sdkConfig, LoginType.UNKNOWN, this.loginConfig, flowCallback);
        // The second argument is true only when the current page has a non-empty previousPage.
        LoginPage2 page = new LoginPage2(activity, !TextUtils.isEmpty(sdkConfig.getCurrent().previousPage));

        loginFlowUi.setPage(page);
        loginFlowUi.createPageView(ApiException.isNewLayout() ?
                R.layout.netease_mpay_oversea__web :
                R.layout.netease_mpay_oversea__web_content_view, null, new LoginPage2.LoginPageListener() {
            @Override
            public void onBack() {
                // once the page has updated the age info, report back instead of returning to the previous page
                if(GenericPage.this.ageInfoUpdated){
                    flowCallback.handleAction(new FlowCallback.LoginErrorEvent(LoginScene.DYNAMIC_WEB, new ErrorInfo(10005, "")), GenericPage.this.loginConfig.getCallback());
                }
                else{
                    // Looks up previousPage in the page map and navigates to it. This same step is
                    // used by onError's confirm, by canFinishWithoutLogin and by WebContentDialog.
                    sdkConfig.navigateTo(sdkConfig.getPages().get(sdkConfig.getCurrent().previousPage));
                }
            }

            @Override
            public void onVerify(String info) {

            }

            @Override
            public void onSetSpwd(String cipher) {
                SdkContext.getSession().setSpwd(cipher);
            }

            @Override
            public void onPNLogin(String info) {

            }

            @Override
            public void postMsgToNative(String msg) {
                try {
                    // Malformed JSON throws here and is swallowed, which leaves ageInfoUpdated
                    // unchanged.
                    JSONObject payload = new JSONObject(msg);
                    String method = payload.optString("methodId");
                    // The match ignores case, so {"methodId":"updateageinfo","code":0} also sets
                    // the flag to true.
                    if ("UpdateAgeInfo".equalsIgnoreCase(method)) {
                        // If code is absent it defaults to -1, so the flag becomes false.
                        int code = payload.optInt("code", -1);
                        ageInfoUpdated = 0 == code;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int code, ErrorInfo info) {
                // Code 100 goes to the flow callback as a DYNAMIC_WEB login error. Any other code
                // shows an alert whose confirm navigates back.
                if (100 == code) {
                    flowCallback.handleAction(new FlowCallback.LoginErrorEvent(LoginScene.DYNAMIC_WEB, info), GenericPage.this.loginConfig.getCallback());
                } else {
                    DialogHelpers.AlertDialogBuilder.create(activity, info, new DialogHelpers.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            sdkConfig.navigateTo(sdkConfig.getPages().get(sdkConfig.getCurrent().previousPage));
                        }
                    }).show();
                }
            }

            @Override
            public void onLoginResult(String currentUrl, LoginInfo info) {
                loginFlowUi.handleLoginResult(info);
            }

        });
        // Runs after setPage and createPageView, so getPageView below returns the view built
        // above.
        loginFlowUi.init();

        return loginFlowUi.getPageView();
    }

    @Override
    public boolean canFinishWithoutLogin() {
        // Navigates back before returning true, so finishing without a login still leaves the user
        // on the previous page.
        sdkConfig.navigateTo(sdkConfig.getPages().get(sdkConfig.getCurrent().previousPage));
        return true;
    }

    @Override
    public synchronized void onDestroy() {
        OverseaLog.debug("onDestroy");
        super.onDestroy();
        // Uses loginFlowUi from createView, so that method must have run before destroy.
        MessageHub.getInstance(activity).unregister(loginFlowUi);
        if (null != statusMonitor) {
            statusMonitor.stop();
            // Nulling lets a later onShow create a new monitor.
            statusMonitor = null;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Any failure while attaching is swallowed, so the status monitor below is still set up.
        try {
            WindowHelper.attachView(activity, loginFlowUi.getPageView());
        } catch (Throwable ignored) {
        }
        // Repeated onShow calls keep the one monitor instead of creating more.
        if (null == statusMonitor) {
            statusMonitor = StatusMonitor.create(activity, new StatusMonitor.Listener() {
                @Override
                public void onStatusChanged(boolean available) {
                    // Shows the page only when status turns available and the flow UI exists.
                    if (available && null != loginFlowUi) {
                        loginFlowUi.showPage();
                    }
                }
            });
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Hides the page on any visibility change. Showing it again happens through the status
        // monitor's callback.
        loginFlowUi.hidePage();
    }

    @Override
    public String getViewName() {
        return "WebContentView";
    }

    /**
     * Flow callback that, in the BIND_USER scene, navigates back to the previous page and drops
     * the event. Every other scene goes to FlowCallback's own handling.
     */
    class WebContentDialog extends FlowCallback {

        /**
         * Taken from loginConfig.scene when createView builds this callback.
         */
        LoginScene webType;

        public WebContentDialog(Activity activity, LoginScene webType) {
            super(activity);
            this.webType = webType;
        }

        @Override
        public void handleAction(ActivityResultEvent result, LoginCallback2 callback2) {
            if (LoginScene.BIND_USER == this.webType) {
                sdkConfig.navigateTo(sdkConfig.getPages().get(sdkConfig.getCurrent().previousPage));
            } else {
                super.handleAction(result, callback2);
            }
        }
    }

}
