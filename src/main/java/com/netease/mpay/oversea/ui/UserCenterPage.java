/*
 * Builds the user centre once the server's tab configuration has arrived. onCreate sends
 * ApiRequest3, whose doRequest runs a TabConfigRequest carrying the device id and account info; a
 * failure is dispatched as a LoginErrorEvent under the screen's callback key. On success showHome
 * turns each tab into a PageItem and stores the tabs and entries in a PageState. Only then does it
 * set the activity's content view, build a navigator that reads those entries, and navigate to the
 * state's page. Until the request succeeds, this class sets no content view of its own.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ApiException;
import com.netease.mpay.oversea.ApiRequest3;
import com.netease.mpay.oversea.AppResources;
import com.netease.mpay.oversea.DataHolder;
import com.netease.mpay.oversea.DialogHandler;
import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.PageItem;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.PageState;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.RequestCallback;
import com.netease.mpay.oversea.RequestExecutor;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.TabConfigRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The user centre: the account's tabs from the mpay server (TabConfigRequest) become the entries of its home page
 * ("home", UserCenterFragment), from which the navigator opens their pages; results go to the caller through
 * {@link FlowCallback}.
 */
public class UserCenterPage extends BaseActivityUi {
    /** The titles of the entries the home page offers without a web address of their own. */
    private static final HashMap<String, Integer> TITLES = new HashMap<String, Integer>();

    static {
        // Keys here are matched against the server's tab keys; a tab whose key is missing from
        // this map is titled with the key itself.
        TITLES.put("bind", R.string.netease_mpay_oversea__bind_account);
        TITLES.put("security_email", R.string.netease_mpay_oversea__safe_mail_setting_hint);
        TITLES.put("quick_login", R.string.netease_mpay_oversea__quick_login);
        TITLES.put("restore_account", R.string.netease_mpay_oversea__usercenter_restore_account);
        TITLES.put("cmp_settings", R.string.netease_mpay_oversea__usercenter_cmp_settings);
        TITLES.put("logout", R.string.netease_mpay_oversea__usercenter_logout);
    }

    private final TransmissionData.LoginData loginData;
    /**
     * Shared by showHome and the navigator's getEntries, and it must be filled before the
     * navigator is used.
     */
    private final PageState state = new PageState();

    public UserCenterPage(Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        this.loginData = loginData;
        uiState.attach(loginData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String gameId = SdkContext.getInstance().getGameId();
        new ApiRequest3<DialogHandler>(activity, gameId, null, new RequestCallback<DialogHandler>() {
            @Override
            public void onSuccess(DialogHandler tabs) {
                showHome(tabs);
            }

            @Override
            public void onFailure(int code, ErrorInfo error) {
                // Failure reaches the caller only through this event; no page is shown.
                uiState.dispatch(new FlowCallback.LoginErrorEvent(loginData.scene, error), loginData.getCallbackKey());
            }
        }) {
            @Override
            protected DialogHandler doRequest(ApiStep step) throws ApiException {
                // Runs with the step's account info, and the executor turns the response into the
                // DialogHandler that onSuccess receives.
                return new RequestExecutor<DialogHandler>(activity, gameId, step).execute(
                        new TabConfigRequest(SdkContext.getInstance().getDeviceId(), step.getAccountInfo()));
            }
        }.execute();
    }

    /**
     * Runs only from onSuccess, so the layout and the navigator exist only after the tabs have
     * loaded.
     */
    private void showHome(DialogHandler tabs) {
        HashMap<String, PageItem> entries = new HashMap<String, PageItem>();
        // Entries are keyed by tab key, so if the server lists a key twice, the later tab replaces
        // the earlier one.
        for (String key : tabs.tabs) {
            String url = tabs.urls.get(key); // a tab's web page, and the steps its page opens, load it
            // Without a url the entry shares this screen's loginData; with one it gets an atUrl
            // copy, which registers the caller's callback under a new key.
            PageItem entry = new PageItem(key, TextUtils.isEmpty(url) ? loginData : loginData.atUrl(url));
            Integer title = TITLES.get(key);
            // For example, "bind" is given its string resource, while a key not in TITLES such as
            // "wallet" is shown as "wallet".
            entry.title = title == null ? key : AppResources.getString(activity, title);
            // Every entry gets the same icon, whichever tab it belongs to.
            entry.icon = new PageItem.Icon(activity.getDrawable(
                    AppResources.resolveDrawable(R.drawable.netease_mpay_oversea__usercenter_entry)));
            entries.put(key, entry);
        }
        // The handler, entries and page are stored before the navigator is built, because
        // getEntries and the first navigateTo read them.
        state.setHandler(tabs);
        state.setEntries(entries);
        state.setPage(null); // "home", the page a user centre opens on

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Each user centre gets a fresh container and an empty data map for its config.
        config = new SdkConfig((FragmentActivity) activity, container, new DataHolder<HashMap<String, Object>>(new HashMap<String, Object>()));
        config.navigator = new PageNavigator(config) {
            // a channel picked, the channel home, the restore: moves of the channel page, which the user centre doesn't show
            @Override
            public void selectLoginType(LoginType type) {
            }

            @Override
            public void showPage(FlowCallback.ActivityResultEvent event) {
            }

            @Override
            public void showRestoreAccount() {
            }

            // The only move this navigator answers: the entries built above, read from the state
            // at each call.
            @Override
            public Map<String, PageItem> getEntries() {
                return state.getEntries();
            }
        };
        // Opens on the state's current page, and that first page uses this screen's own loginData.
        config.navigateTo(new PageItem(state.getPage(), loginData));
    }
}
