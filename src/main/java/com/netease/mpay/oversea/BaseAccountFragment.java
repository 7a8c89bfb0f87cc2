/*
 * Base class for one login page, built by reflection and fed by messages. create() instantiates a
 * subclass by class name, wires it to the activity, the shared key/value store, a FlowCallback and
 * the SDK config, and registers it with MessageHub so it receives messages through onMessage.
 * setPageItem must follow before anything reads loginData, such as the privacy links or
 * onAccountSwitch. The lifecycle, view and input hooks are empty or pass-through defaults for
 * subclasses, and onVisible fans one flag out to several of them. onDestroy releases the
 * MessageHub registration that create() obtained.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.VerifyPage;
import com.netease.mpay.oversea.widget.NtSdkTagParser;
import com.netease.mpay.oversea.widget.Popups;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseAccountFragment implements MessageListener<PageActionHandler> {

    /**
     * Set only by create(); used as the context for toasts, dialogs, tracking and protocol
     * screens.
     */
    protected Activity activity;
    /**
     * Shared map holder passed into create(), read and written through getData, putData and
     * loadString.
     */
    protected DataHolder<HashMap<String, Object>> dataStore;
    protected FlowCallback flowCallback;
    protected String gameId;
    /**
     * Input fields a subclass registers here; handleTouch checks them on each ACTION_DOWN to
     * decide whether to hide the soft keyboard.
     */
    protected ArrayList<EditText> editTexts = new ArrayList<EditText>();
    /**
     * Set by setPageItem and null until then, so code that reads its channel or request key needs
     * setPageItem to have run.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Registration handle returned by MessageHub in create(); released and nulled in onDestroy, so
     * a second onDestroy does not release it again.
     */
    protected ServerPacket serverPacket;
    protected PageInfo pageInfo;
    protected PageItem pageItem;
    protected SdkConfig sdkConfig;
    /**
     * Cleared in onDestroy and set from the flag passed to onVisible.
     */
    protected boolean active = false;

    /**
     * Same object as loginData; setPageItem assigns both together.
     */
    protected TransmissionData.LoginData loginConfig;
    /**
     * Same object as sdkConfig; create() assigns both.
     */
    protected SdkConfig host;
    protected PageNavigator navigator;

    // a page names itself through one of these (getTitle, getPageTag, getStatName, getViewName or getPageName)
    public String getTitle() {
        return null;
    }

    public String getPageTag() {
        return getTitle();
    }

    public String getStatName() {
        return getPageTag();
    }

    public String getViewName() {
        return getStatName();
    }

    public String getPageName() {
        return getViewName();
    }

    /**
     * Returning true tells the caller the back press was consumed; the default defers to
     * handleBack, which returns false.
     */
    public boolean onBackPressed() {
        return handleBack();
    }

    public boolean handleBack() {
        return false;
    }

    public boolean canFinishWithoutLogin() {
        return false;
    }

    /**
     * Entry point for building the page's view; subclasses override onCreateView, whose default
     * returns null.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default ignores the action and returns false; a subclass returns true when it handles
     * the result.
     */
    public boolean handleAction(PageActionHandler handler, ApiResult action) {
        return false;
    }

    public void onResume() {
    }

    public void onShow() {
    }

    public void onShownChanged(boolean isForeground) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    /** The views every login page has (the privacy text). */
    protected void bindCommonViews(ViewGroup container) {
        bindPrivacy(container);
    }

    /**
     * Does nothing for a null container; otherwise the container must hold the privacy TextView,
     * whose text comes from the session and is parsed for tags into clickable spans.
     */
    protected void bindPrivacy(ViewGroup container) {
        if (container == null) {
            return;
        }
        TextView tv = (TextView) container.findViewById(R.id.netease_mpay_oversea__privacy);
        tv.setTextColor(AppResources.getResources().getColor(R.color.netease_mpay_oversea__login_privacy));
        final String content = SdkContext.getSession().getPrivacyText();

        // The view is shown only when the session has non-empty privacy text and allows showing
        // it; in every other case it is set to GONE.
        if (!TextUtils.isEmpty(content) && SdkContext.getSession().shouldShowPrivacy()) {
            tv.setVisibility(View.VISIBLE);
            try {
                NtSdkTagParser.OnInnerSpanClickListener l = new NtSdkTagParser.OnInnerSpanClickListener() {
                    @Override
                    public void onOpenProtocol(String text, String url, String
                            protocolCode) {
                        EventTracker.getInstance().trackClick(activity, "agreement");
                        try {
                            // Inside a plugin proxy the protocol screen opens on the proxy's
                            // origin activity, otherwise on the activity itself; in both branches
                            // the version check picks between the call that passes the protocol
                            // code and the one that does not.
                            if (activity instanceof PluginActivityProxy) {
                                if (LoginChannelChecker.isSdkVersionSupported()) {
                                    ProtocolManager.getInstance().showProtocol(((PluginActivityProxy) activity).
                                            getOriginActivity(),
                                            "", protocolCode);
                                } else {
                                    ProtocolManager.getInstance().showProtocol(
                                            ((PluginActivityProxy) activity).getOriginActivity());
                                }

                            } else {
                                if (LoginChannelChecker.isSdkVersionSupported()) {
                                    ProtocolManager.getInstance().showProtocol(activity,
                                            "", protocolCode);
                                } else {
                                    ProtocolManager.getInstance().showProtocol(activity);
                                }

                            }
                        } catch (Throwable t) {
                            OverseaLog.logException(t);
                            if (!TextUtils.isEmpty(url)) {
                                // Reads loginData.channel, so this path requires setPageItem to
                                // have been called.
                                VerifyPage.open(activity, new TransmissionData.VerifyWebData(url, loginData.channel,
                                        null));
                            }
                        }
                    }

                    @Override
                    public boolean onOutLinkClicked(String url, String serviceTerms, String protocolCode) {
                        EventTracker.getInstance().trackClick(activity, "neteasegames_login_policy");
                        if (!TextUtils.isEmpty(url)) {
                            VerifyPage.open(activity, new TransmissionData.VerifyWebData(url, loginData.channel,
                                    null));
                        }
                        // Always reports the click as handled, even when the URL is empty and
                        // nothing opens.
                        return true;
                    }
                };
                // Builds the spans from the parsed tags with the activity's tag style; any
                // exception here falls back to plain text below.
                NtSdkTagParser.RichTextView richtext = new NtSdkTagParser.RichTextView(tv, l);
                NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(content),
                        com.netease.mpay.oversea.widget.TagStyle.of(activity), richtext);
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback shows the raw content, tags included, as unformatted text.
                tv.setText(content);
            }
        } else {
            tv.setVisibility(View.GONE);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy() {
        OverseaLog.debug("onDestory: " + this.serverPacket);
        this.active = false;
        if (this.serverPacket != null) {
            this.serverPacket.release();
            this.serverPacket = null;
        }
    }

    public void onKeyEvent(KeyEvent event) {

    }

    public void onPause() {
        active = true;
    }

    public void onRestart() {
        this.active = true;
    }

    public void onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is passed on, so the keyboard check runs once per touch rather than on
        // every move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTouch(event);
        }
    }

    public void onWindowFocus(boolean hasFocus) {

    }

    /**
     * Calls onShownChanged, onHiddenChanged with the inverted flag and onVisibilityChanged in that
     * order, then onShow only when the page becomes visible.
     */
    public void onVisible(boolean visible) {
        active = visible; // a page hears its login UI's results (handleAction) while it shows
        onShownChanged(visible);
        onHiddenChanged(!visible);
        onVisibilityChanged(visible);
        if (visible) {
            onShow();
        }
    }

    /**
     * Ignored when the activity is gone or finishing; otherwise reports a SWITCH_ACCOUNT error
     * keyed by the login request, so flowCallback and loginData must already be set.
     */
    public final void onAccountSwitch(ErrorInfo errorInfo) {
        if (this.activity != null && !this.activity.isFinishing()) {
            this.flowCallback.handleError(new FlowCallback.LoginErrorEvent(LoginScene.SWITCH_ACCOUNT, errorInfo),
                    this.loginData.getRequestKey());
        }
    }

    @Override
    public boolean onMessage(PageActionHandler handler, BasePage basePage) {
        OverseaLog.debug("onReceive[Client]：" + basePage.getCode());
        return false;
    }

    /**
     * Returns an empty string when the key is missing, the value is empty, the value is not a
     * String, or reading the store throws, since every Throwable is caught; for example a stored
     * Integer gives "".
     */
    protected String loadString(String key) {
        try {
            String s = (String) getData(key);
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            return s;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * No guard here: a null dataStore makes this throw, and only loadString catches that.
     */
    protected Object getData(String key) {
        return dataStore.get().get(key);
    }

    protected void putData(String k, String v) {
        dataStore.get().put(k, v);
    }

    /**
     * The class name must name a BaseAccountFragment subclass with a public no-argument
     * constructor; any exception while loading, instantiating or wiring is printed and null is
     * returned, so callers must check for null.
     */
    public static BaseAccountFragment create(FragmentActivity activity, SdkConfig sdkConfig, String className,
                                                    DataHolder<HashMap<String, Object>> dataStore) {
        try {
            BaseAccountFragment fragment = (BaseAccountFragment) Class.forName(className)
                    .newInstance();
            // Empties the list so it holds only fields added after creation.
            fragment.editTexts.clear();
            fragment.activity = activity;
            fragment.dataStore = dataStore;
            fragment.flowCallback = new FlowCallback(activity);
            fragment.sdkConfig = sdkConfig;
            fragment.host = sdkConfig;
            fragment.navigator = sdkConfig.navigator;
            fragment.gameId = SdkContext.getInstance().getGameId();
            // Registers this page as a message listener; the returned handle is kept so onDestroy
            // can release it.
            fragment.serverPacket = MessageHub.get(fragment.activity).addListener(fragment);
            // Reapplies the SDK locale to the activity so views built afterwards use it.
            CommonUtils.applyLocale(activity);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes login data and page info from the item and returns this, so it can be chained after
     * create().
     */
    public BaseAccountFragment setPageItem(PageItem pageItem) {
        this.loginData = pageItem.getLoginData();
        this.loginConfig = this.loginData;
        this.pageInfo = pageItem.getPageInfo();
        this.pageItem = pageItem;
        return this;
    }

    /**
     * Runs the action at once on the calling thread.
     */
    public final void runDirect(Runnable action, LoginScene scene) {
        action.run();
    }

    /**
     * Shows a confirm dialog with the account's display name and, when the session has details for
     * that user id, an icon URL; the action runs only from the confirm button, and cancel just
     * dismisses.
     */
    public final void confirmAndRun(final Runnable action, AccountInfo2 accountInfo) {
        AccountDetail data = SdkContext.getSession().getAccountDetail(accountInfo.userId);
        String iconUrl = data == null ? null : data.getIconUrl(accountInfo.displayName);
        ConfirmDialog dialog = new ConfirmDialog(this.activity, accountInfo.displayName, iconUrl);
        dialog.show(AppResources.getString(this.activity, R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        }, AppResources.getString(this.activity, R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null, true);
    }

    /**
     * Null or empty messages are dropped without a toast.
     */
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Popups.MessageToast.make(activity, msg).show();
    }

    public final void showError(String msg) {
        showMessage(msg);
    }

    public final void showError(ErrorInfo info) {
        if (info == null) {
            return;
        }
        // Error code 10005 goes to onAccountSwitch instead of a toast; every other code shows its
        // message, and a null info is ignored.
        if (10005 == info.code) {
            onAccountSwitch(info);
        } else {
            showMessage(info.message);
        }
    }

    /**
     * Scans the registered fields in order and hides the keyboard for the first one the helper
     * says should lose it, then stops; a null entry also ends the scan, and any Throwable is
     * swallowed.
     */
    private void handleTouch(MotionEvent event) {
        try {
            for (EditText el : editTexts) {
                if (el == null) {
                    return;
                }
                if (WindowHelper.shouldHideKeyboard(el, event)) {
                    WindowHelper.hideKeyboard(activity);
                    return;
                }
            }
        } catch (Throwable t) {

        }
    }
}
