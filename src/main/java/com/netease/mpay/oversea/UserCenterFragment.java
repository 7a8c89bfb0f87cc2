/*
 * Builds the account center screen from the cached local account and the navigator's configured
 * entries. On view creation, loadCurrentUser fills the shared fields currentUser, userId and
 * userName. The entries named in MenuConfig.entryKeys are then filtered and wired by prepareEntry
 * and shown in a grid through EntryAdapter. The header with id, nickname and login-type icon is
 * filled by bindUserInfo: it either draws cached data through updateUserInfo or first fetches
 * account detail through loadAccountDetail and then draws again. onResume and onVisibilityChanged
 * refresh the same state later, and entry clicks usually end in navigator.handleEntry or a
 * flowCallback event.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.thirdapi.ThirdPartyLogout;
import com.netease.mpay.oversea.ui.BindItem;
import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.VerifyDialog;
import com.netease.mpay.oversea.widget.DialogHelpers;

import java.util.ArrayList;

/**
 * activity, navigator, flowCallback, loginConfig and serverPacket come from the base fragment;
 * activity must already be set when onCreateView runs, because loadCurrentUser and prepareEntry
 * both use it.
 */
public class UserCenterFragment extends BaseAccountFragment {
    private RecyclerView entryList;
    private EntryAdapter entryAdapter;
    /**
     * The same list instance is handed to EntryAdapter, so the adapter reads exactly what
     * onCreateView collected.
     */
    private ArrayList<PageItem> entries;

    private View rootView;
    private View progressBar;
    private View currentUserView;
    private TextView idView;
    private TextView nicknameView;
    private ImageView loginTypeView;
    private TextView guestWarningView;
    private TextView emptyStubView;
    /**
     * Snapshot of the cached account, replaced on every loadCurrentUser call; may be null when
     * nothing is cached.
     */
    private LocalAccount currentUser;
    private String userId;
    private String userName;
    /**
     * Set when the account deletion entry is opened; the next time the fragment becomes visible,
     * the account detail is fetched again once.
     */
    private boolean pendingRefresh;
    /**
     * Counts logo taps: taps one to four raise it from 0 to 4, and the fifth and every later tap
     * finds it at 4 or more and shows the version label instead.
     */
    private int logoClickCount = 0;

    /**
     * Caches the child views of one grid cell so bind does not look them up again for each item.
     */
    private static class EntryViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView titleView;
        private View redPointView;

        public EntryViewHolder(View viewItem) {
            super(viewItem);
            rootView = viewItem;
            iconView = viewItem.findViewById(R.id.netease_mpay_oversea__icon);
            titleView = viewItem.findViewById(R.id.netease_mpay_oversea__title);
            redPointView = viewItem.findViewById(R.id.netease_mpay_oversea__red_point);
        }

        /**
         * Order matters: the icon from item.icon is applied first and item.binder runs last, so a
         * binder such as the quick_login switch can replace the icon that was just set.
         */
        void bind(final Context context, PageItem item) {
            titleView.setText(item.title);
            int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_height_42);
            int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_110);
            // Shrinks the title text until it fits the box given by the width and height
            // dimensions, so long localized titles stay inside the cell.
            TextViewUtils.fitTextSize(item.title, titleView, maxWidth, maxHeight);

            int iconSize = context.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_22);
            item.icon.applyTo(iconView, iconSize, iconSize);

            Drawable background = rootView.getBackground();
            WindowHelper.applyRipple(background, rootView, context.getResources().getColor(R.color.netease_mpay_oversea__usercenter_entry_ripple));

            redPointView.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
            // The enabled flag is copied to the title, the icon and the cell itself, so a disabled
            // entry looks disabled as a whole.
            titleView.setEnabled(item.enabled);
            iconView.setEnabled(item.enabled);
            rootView.setEnabled(item.enabled);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.clickListener != null) {
                        item.clickListener.onClick(v);
                    }
                    // quick_login is excluded here because its own listener already tracks a more
                    // specific on or off event; every other entry is tracked under its id after
                    // its listener runs.
                    if (!"quick_login".equals(item.id)) {
                        EventTracker.getInstance().trackClick(context, item.id);
                    }
                }
            });
            item.binder.onBind(itemView);
        }
    }

    /**
     * The context must be an Activity, because onCreateViewHolder casts it to get a layout
     * inflater.
     */
    private static class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private Context context;
        private ArrayList<PageItem> entries;

        EntryAdapter(Context context, ArrayList<PageItem> entries) {
            this.context = context;
            this.entries = entries;
        }

        @Override
        public UserCenterFragment.EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.netease_mpay_oversea__user_center_item, parent, false);
            return new UserCenterFragment.EntryViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Uses the item's hash as its id; if the lookup throws, for example on a position outside
         * the list, the position itself is returned.
         */
        @Override
        public long getItemId(int position) {
            try {
                return entries.get(position).hashCode();
            } catch (Throwable throwable) {
                return position;
            }
        }

        @Override
        public void onBindViewHolder(final EntryViewHolder holder, int position) {
            // Reads the holder's current adapter position instead of trusting the passed index.
            position = holder.getAdapterPosition();
            final PageItem item = entries.get(position);
            holder.bind(context, item);
        }
    }


    /**
     * 为入口设置样式、绑定回调和点击事件
     */
    private PageItem prepareEntry(final PageItem item) {
        // Changes and returns the same PageItem object held by the navigator, so the style, binder
        // and listener set here stay on that shared object across view creations.
        item.setStyle(PageStyle.DEFAULT_STYLE);
        // Only quick_login uses this binder: it clears the icon background and shows the switch
        // image matching currentUser.quickLoginEnabled, and it changes nothing when there is no
        // valid user.
        item.binder = new PageItem.Binder() {
            @Override
            public void onBind(View view) {
                if (item.id.equals("quick_login")) {
                    if (currentUser == null || currentUser.isInvalid()) {
                        return;
                    }
                    ImageView imageView = view.findViewById(R.id.netease_mpay_oversea__icon);
                    if (currentUser.quickLoginEnabled) {
                        if (imageView != null) {
                            imageView.setBackgroundResource(0);
                        }
                        imageView.setImageResource(AppResources.resolveDrawable(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                    } else {
                        if (imageView != null) {
                            imageView.setBackgroundResource(0);
                        }
                        imageView.setImageResource(AppResources.resolveDrawable(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                    }
                }
            }
        };
        // The bind entry can show a red point, and a click records that the current user has seen
        // it.
        if (item.id.equals("bind")) {

            ChannelProvider tagProvider = (new ServiceFactory(activity, SdkContext.getInstance().getGameId())).getSdkConfigService();
            // The red point is set only for guest or unknown-type users with a non-empty id; in
            // any other case showRedPoint keeps whatever value the item already had.
            if (currentUser != null && currentUser.loginType != null && !TextUtils.isEmpty(userId)
                    && (currentUser.loginType == LoginType.GUEST || currentUser.loginType == LoginType.UNKNOWN)) {
                // Shown only while the per-user read flag in the stored session result is unset
                // and the entry is enabled.
                item.showRedPoint = (!tagProvider.getSessionResult().isRead(userId) && item.enabled);
            }

            // The clicked cell view is passed on so markEntryRead can hide the red point inside
            // that cell.
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    markEntryRead(v, item, tagProvider);
                }
            }.toClickListener();
        } else if (item.id.equals("restore_account")) {
            // Restore goes through runEntryAction, which makes guest users pass a verification
            // dialog before the entry opens.
            item.pageType = 121;
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    runEntryAction(item);
                }
            }.toClickListener();
        } else if(item.id.equals("security_email")) {
            // The security email entry opens directly through the navigator, with no extra check.
            item.pageType = 100;
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    navigator.handleEntry(item);
                }
            }.toClickListener();
        } else if (item.id.equals("logout")) {
            // Logout asks for confirmation first; cancel only closes the dialog.
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    String msg = AppResources.getString(activity, R.string.netease_mpay_oversea__alert_logout);
                    String okText = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String cancelText = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    DialogHelpers.AlertDialogBuilder.createConfirm(activity, msg, okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the tracker page, then enters the account center page, so
                            // later events are tracked under it.
                            EventTracker.getInstance().setPage(null);
                            EventTracker.getInstance().enterPage("account_center");
                            // The session is marked logged out before third-party sign-outs run
                            // and before the flow is told.
                            SdkContext.getSession().loggedIn.set(false);
                            LocalAccount account = (new ServiceFactory(activity, SdkContext.getInstance().getGameId())).getLoginService().getLocalAccount();
                            if (account != null) {
                                for (LoginType loginType : account.loginTypes) {
                                    // Only login providers that match the account's last login
                                    // type are signed out; the account's other linked types stay
                                    // untouched.
                                    if (loginType.isAccountLogin(account.lastLoginType)) {
                                        ThirdPartyLogout.logout(activity, loginType.getId());
                                    }
                                }
                            }
                            // Reports a switch-account login error with the same code that the
                            // quick-login failure handler passes on, which hands control back to
                            // the login flow.
                            flowCallback.post(new FlowCallback.LoginErrorEvent(LoginScene.SWITCH_ACCOUNT, new ErrorInfo(10005, null)), loginConfig.getSource());
                        }
                    }, cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }.toClickListener();
        } else if (item.id.equals("quick_login")) {
            // The switch asks the server for the opposite of the current quick-login state and
            // shows a loading dialog while the request runs.
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(final View v) {
                    if (currentUser == null) {
                        return;
                    }
                    LoadingManager.getInstance().show(activity);
                    // The state is read before the async request, so the success handler flips
                    // relative to the state at tap time even if currentUser changes meanwhile.
                    final boolean enabled = currentUser.quickLoginEnabled;
                    EventTracker.getInstance().trackClick(activity, enabled ? "quick_login_off" : "quick_login_on");
                    new QuickLoginTask(activity, SdkContext.getInstance().getGameId(), currentUser.userId, currentUser.userName, !enabled, new RequestCallback<TokenData>() {
                        @Override
                        public void onSuccess(TokenData tokenData) {
                            // On success the local flag and the switch image flip; if the response
                            // carries token data, its token is shown in a dialog.
                            LoadingManager.getInstance().hide();
                            ImageView imageView = (ImageView) v.findViewById(R.id.netease_mpay_oversea__icon);
                            if (enabled) {
                                currentUser.quickLoginEnabled = false;
                                if (null != imageView) {
                                    imageView.setImageResource(AppResources.resolveDrawable(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                                }
                            } else {
                                currentUser.quickLoginEnabled = true;
                                if (null != imageView) {
                                    imageView.setImageResource(AppResources.resolveDrawable(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                                }
                            }
                            if (null != tokenData) {
                                DialogHelpers.AlertDialogBuilder.create(activity, tokenData.token).show();
                            }
                        }

                        @Override
                        public void onFailure(int requestCode, ErrorInfo error) {
                            LoadingManager.getInstance().hide();
                            // Only that one error code is forwarded, and only while the activity
                            // is alive; any other failure just hides the loader.
                            if (10005 == error.code && null != activity && !activity.isFinishing()) {
                                flowCallback.post(new FlowCallback.LoginErrorEvent(LoginScene.SWITCH_ACCOUNT, error), loginConfig.getSource());
                            }
                        }
                    }).execute();
                }
            }.toClickListener();
        } else {
            // Default handling for all entries not named above: redirect entries go to the server
            // packet, and the rest get the special cases below or open through the navigator.
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    boolean migrateRequired = false;
                    OverseaLog.debug("enter:" + item.id);
                    if (item.isRedirect()) {
                        // A redirect entry is dispatched with its id and binding info and is not
                        // opened locally.
                        serverPacket.dispatch(new DispatchRequest(item.id, item.getBindingInfo().bindInfo));
                    } else {
                        if ("account_deletion".equals(item.id)) {
                            // Flags a refetch, because the account may change while the deletion
                            // page is open.
                            pendingRefresh = true;
                        }
                        if ("gen_migrate_code".equals(item.id) && SdkContext.getSession().isMigrationEnabled()) {
                            if (null != currentUser) {
                                AccountDetail detail = SdkContext.getSession().getAccountDetail(currentUser.userId);
                                boolean bound = detail != null && detail.isBound();
                                // A migration bind is needed when the user has the passport login
                                // type but the cached account detail is missing or not bound.
                                migrateRequired = currentUser.loginTypes.contains(LoginType.NT_PASSPORT) && !bound;
                            }
                            // The loader is shown only when a migrate code is required and either
                            // no bind is needed or no migration is pending; the pending tag is
                            // added in both cases.
                            if (SdkContext.getSession().isMigrateCodeRequired() && (!migrateRequired || !SdkContext.getSession().isMigrationPending())) {
                                navigator.addPendingTag(pageItem.id);
                                LoadingManager.getInstance().show(activity);
                            } else {
                                navigator.addPendingTag(pageItem.id);
                            }
                            // Opens the QR login page in the bind-for-migrate scene; its result
                            // hides the loader, removes the pending tag, then shows the error
                            // message or opens the entry.
                            QrLoginPage.start(activity, LoginScene.BIND_FOR_MIGRATE, new UserCallback<User>() {
                                @Override
                                public void onResult(ApiResult<User> apiResult) {
                                    LoadingManager.getInstance().hide();
                                    navigator.removePendingTag(pageItem.id);
                                    if (!apiResult.isSuccess()) {
                                        showError(apiResult.getMessage());
                                    } else {
                                        navigator.handleEntry(item);
                                    }
                                }
                            });
                        } else if ("cmp_settings".equals(item.id)) {
                            // The consent settings entry first ends the login flow, then asks the
                            // extension bridge to open the consent tool view named in the JSON
                            // request.
                            flowCallback.post(new FlowCallback.FinishEvent(), loginConfig.getSource());
                            String str = "{\n" +
                                    "    \"channel\": \"ngconsentmanager\",\n" +
                                    "    \"methodId\": \"openCmpConsentToolView\"\n" +
                                    "}";
                            SdkFeatures.callExtendFunc(str);
                        } else {
                            navigator.handleEntry(item);
                        }
                    }
                }
            }.toClickListener();
        }
        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current user must be loaded before the entry list is built, because entry filtering
        // and prepareEntry both read it.
        loadCurrentUser();
        rootView = inflater.inflate(R.layout.netease_mpay_oversea__user_center, container, false);
        ImageView logoView = rootView.findViewById(R.id.netease_mpay_oversea__logo);
        // The logo is picked by checking the passport variants first and falling back to the theme
        // setting.
        if (LoginType.NT_PASSPORT.isEnyiPassport()) {
            logoView.setImageResource(R.drawable.netease_mpay_oversea__usercenter_home_logo_envoy);
        } else if (LoginType.NT_PASSPORT.isLongyiPassport()) {
            logoView.setImageResource(R.drawable.netease_mpay_oversea__usercenter_home_logo_longe);
        } else {
            logoView.setImageResource(SdkContext.getSettings().isStellarTheme() ? R.drawable.netease_mpay_oversea__usercenter_home_logo_stellar : R.drawable.netease_mpay_oversea__usercenter_home_logo);
        }
        if (logoView != null) {
            logoView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (logoClickCount >= 4) {
                        TextView version = rootView.findViewById(R.id.netease_mpay_oversea__version);
                        if (version != null) {
                            version.setVisibility(View.VISIBLE);
                            // The hidden label shows the SDK version string with the client debug
                            // flag, the debug flag and the session version code.
                            version.setText(String.format("%s(%s-%s/%s)", "a3.13.1", SdkContext.getInstance().getClientDebugFlag(), SdkContext.getInstance().getDebugFlag(), SdkContext.getSession().getVersionCode()));
                        }
                    } else {
                        logoClickCount++;
                    }
                }
            });
        }
        (rootView.findViewById(R.id.netease_mpay_oversea__loading)).setVisibility(View.GONE);
        entryList = rootView.findViewById(R.id.netease_mpay_oversea__user_center_entry_list);
        entryList.setVisibility(View.VISIBLE);

        entries = new ArrayList<PageItem>();

        // Logged on here means the cached account is linked, not merely present.
        boolean isLogon = (currentUser != null && currentUser.isLinked());
        PageItem item0;
        for (String key : MenuConfig.entryKeys) {
            // Keys with no configured entry are skipped, and hidden entries are skipped unless the
            // user is logged on.
            if (null == (item0 = (PageItem) navigator.getEntries().get(key)) || (item0.isHidden() && !isLogon)) {
                continue;
            }
            item0.setLoggedIn(isLogon);
            // Only built-in login entries, entries whose URL holds an http or https address, and
            // redirect entries are kept; for example, a plain entry with an empty URL is dropped.
            if (!isLoginEntry(key) && !isHttpUrl(item0.getUrl()) && !item0.isRedirect()) {
                continue;
            }
            // Entries must also be visible; prepareEntry runs only for entries that are actually
            // added.
            if (item0.visible) {
                entries.add(prepareEntry(item0));
            }
        }
        entryAdapter = new EntryAdapter(activity, entries);
        entryList.setAdapter(entryAdapter);

        boolean landscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Three columns in landscape and two in portrait, decided once when the view is created.
        GridLayoutManager grid = new GridLayoutManager(activity, (landscape ? 3 : 2));
        entryList.setLayoutManager(grid);
        int n = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_6);
        // Both offsets use the same padding dimension.
        entryList.offsetChildrenHorizontal(n);
        entryList.offsetChildrenVertical(n);

        // Passes true so a valid user's account detail is fetched instead of only showing cached
        // data.
        bindUserInfo(rootView, true);
        return rootView;
    }

    /**
     * Looks up each header view only once and keeps it in a field; onResume and updateUserInfo
     * depend on these fields being filled by the first call.
     */
    private void bindUserInfo(final View rootView, final boolean loadUserDetail) {
        if (null == currentUserView) {
            currentUserView = rootView.findViewById(R.id.netease_mpay_oversea__current_user);
        }
        if (null == guestWarningView) {
            guestWarningView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__guest_warnning);
            guestWarningView.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_warnning));
        }
        if (null == emptyStubView) {
            emptyStubView = (TextView) rootView.findViewById(R.id.netease_mpay_oversea__empty_stub);
        }
        if (null == idView) {
            idView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__id);
        }
        if (null == progressBar) {
            progressBar = currentUserView.findViewById(R.id.netease_mpay_oversea__nickname_progress_bar);
        }
        if (null == nicknameView) {
            nicknameView = (TextView) currentUserView.findViewById(R.id.netease_mpay_oversea__nickname);
            nicknameView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (null == loginTypeView) {
            loginTypeView = (ImageView) currentUserView.findViewById(R.id.netease_mpay_oversea__login_type);
        }
        // INVISIBLE rather than GONE keeps the header's space in the layout when there is no valid
        // user.
        if (currentUser == null || TextUtils.isEmpty(userId) || currentUser.isInvalid()) {
            currentUserView.setVisibility(View.INVISIBLE);
            return;
        }
        // Without a detail load, or without an id and name to load with, cached data is drawn at
        // once.
        if (!loadUserDetail || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            updateUserInfo();
            return;
        }
        // The id is shown before the fetch so the header is not blank while the request runs.
        idView.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__display_id, userId));
        loadAccountDetail(rootView);
    }

    /**
     * Calls LoginTask with the current user's id, name and login type, and its result decides
     * whether the header is redrawn or the flow moves on.
     */
    private void loadAccountDetail(final View rootView) {
        LoginTask task = new LoginTask(activity, SdkContext.getInstance().getGameId(), loginConfig.scene, userId, userName, currentUser.loginType, false, new AccountCallback<AccountDetail>(activity, SdkContext.getInstance().getGameId(), loginConfig.scene) {
            @Override
            public void onSuccess(AccountDetail detail) {
                // Every callback first returns when the activity is gone or finishing, so no UI or
                // flow event follows a closed screen.
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                if (null == detail) {
                    updateUserInfo();
                } else {
                    // The detail is cached by user id, the user is reloaded from the cache, and
                    // the header is bound again with false, which draws cached data and does not
                    // fetch again.
                    SdkContext.getSession().cacheAccountDetail(userId, detail);
                    loadCurrentUser();
                    bindUserInfo(rootView, false);
                }
            }

            @Override
            public void onRequestFailure(int requestCode, ErrorInfo error) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                // On request failure the header falls back to the cached account data.
                updateUserInfo();
            }


            @Override
            public void onAccountError(ErrorInfo error) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                flowCallback.post(new FlowCallback.LoginErrorEvent(LoginScene.SWITCH_ACCOUNT, error), loginConfig.getSource());
            }

            @Override
            public void onSwitchAccount(String deviceToken, LoginInfo loginInfo) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                // The new login info is marked as guest before the switch-account success event is
                // posted.
                loginInfo.loginType = LoginType.GUEST;
                flowCallback.post(new FlowCallback.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, deviceToken, loginInfo), loginConfig.getSource());
            }

            @Override
            public void onLoginError(ErrorInfo error) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                flowCallback.post(new FlowCallback.LoginErrorEvent(LoginScene.SWITCH_ACCOUNT, error), loginConfig.getSource());
            }
        });
        task.execute();
    }

    /**
     * rootView here is the clicked cell, not the fragment root, so the red point lookup searches
     * only that cell.
     */
    private void markEntryRead(View rootView, PageItem item, ChannelProvider tagProvider) {
        // Nothing is recorded unless the navigator reports that it handled the entry.
        if (!navigator.handleEntry(item)) {
            return;
        }
        if (currentUser != null && currentUser.loginType != null && !TextUtils.isEmpty(userId)
                && (LoginType.GUEST == currentUser.loginType || LoginType.UNKNOWN == currentUser.loginType)) {
            item.showRedPoint = false;
            SessionResult sessionResult = tagProvider.getSessionResult();
            // The read flag is stored per user id and saved through the provider, so the red point
            // stays hidden for this user the next time the center is built.
            sessionResult.setRead(userId, true);
            tagProvider.saveSessionResult(sessionResult);

            //update red point
            View redPointView = rootView.findViewById(R.id.netease_mpay_oversea__red_point);
            if (null != redPointView) {
                redPointView.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void loadCurrentUser() {
        // Reads the cached account from the login service; userId and userName become null when
        // there is none.
        LocalAccount current = (new ServiceFactory(activity, SdkContext.getInstance().getGameId())).getLoginService().getCachedAccount();
        this.currentUser = current;
        this.userId = current != null ? current.userId : null;
        this.userName = current != null ? current.userName : null;
    }

    /**
     * Needs a non-null currentUser and the header views found by bindUserInfo; the callers check
     * the user first.
     */
    private void updateUserInfo() {
        boolean isLinked = currentUser.isLinked();

        idView.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__display_id, currentUser.userId));

        // Guest and unknown-type users show the warning when linked and the empty stub when not;
        // all other types always hide the warning and show the stub.
        if (LoginType.GUEST == currentUser.loginType || LoginType.UNKNOWN == currentUser.loginType) {
            guestWarningView.setVisibility(isLinked ? View.VISIBLE : View.GONE);
            emptyStubView.setVisibility(isLinked ? View.GONE : View.VISIBLE);
        } else {
            guestWarningView.setVisibility(View.GONE);
            emptyStubView.setVisibility(View.VISIBLE);
        }
        nicknameView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loginTypeView.setVisibility(View.VISIBLE);

        // The login type counts as revoked when switching is allowed and the type is unknown or no
        // longer allowed in the session.
        boolean revoked = currentUser.allowSwitch && (LoginType.UNKNOWN == currentUser.loginType || !SdkContext.getSession().isLoginTypeAllowed(currentUser.loginType));
        BindItem.ItemIcon item = BindItem.of(activity, revoked ? LoginType.INHERIT : currentUser.loginType, false);
        // For a revoked user with nickname "Kai", the inherit type's label and icon replace the
        // nickname; a user who is not revoked but has an empty nickname shows their own type's
        // label.
        String text = TextUtils.isEmpty(currentUser.nickname) || revoked ? item.getLabel() : currentUser.nickname;

        loginTypeView.setImageDrawable(item.getDrawable());
        nicknameView.setText(text);
        // The nickname is enabled only for linked accounts.
        nicknameView.setEnabled(isLinked);
    }

    @Override
    public void onResume() {
        // Reloads the user and draws cached data without a network fetch; the header views must
        // already exist from onCreateView.
        loadCurrentUser();
        if (currentUser != null && !TextUtils.isEmpty(userId) && !currentUser.isInvalid()) {
            updateUserInfo();
        } else {
            currentUserView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The flag is cleared before fetching, so later visibility changes do not fetch again
        // until another deletion visit sets it.
        if (visible && pendingRefresh) {
            pendingRefresh = false;
            loadAccountDetail(rootView);
        }
    }

    @Override
    public String getPageName() {
        // Tracking page name: guest users get a separate name, and everyone else, including no
        // user, gets the default.
        return null != currentUser && currentUser.loginType == LoginType.GUEST ? "user_center_guest" : "user_center";
    }

    boolean isHttpUrl(String str) {
        return !TextUtils.isEmpty(str) && (str.contains("http://") || str.contains("https://"));
    }

    /**
     * These six built-in keys are kept in the list even when they have no URL; null gives false.
     */
    boolean isLoginEntry(String entryKey) {
        if (null == entryKey) {
            return false;
        }
        return entryKey.equals("bind")
                || entryKey.equals("logout")
                || entryKey.equals("quick_login")
                || entryKey.equals("restore_account")
                || entryKey.equals("security_email")
                || entryKey.equals("cmp_settings");
    }

    private void runEntryAction(final PageItem item) {
        // A guest is matched either by the same enum constant or by an equal type id.
        if (currentUser != null
                && (LoginType.GUEST == currentUser.loginType || LoginType.GUEST.getId() == currentUser.loginType.getId())) {
            VerifyDialog verifyDialog = new VerifyDialog();
            // The user must pass verification before the entry opens; every outcome hides the
            // loader, an error shows an alert only while the activity is alive, and cancel just
            // closes.
            verifyDialog.show(activity, SdkContext.getInstance().getGameId(), loginConfig.channelId, currentUser, new VerifyDialog.VerifyCallback() {
                @Override
                public void onError(ErrorInfo error) {
                    LoadingManager.getInstance().hide();
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }
                    DialogHelpers.AlertDialogBuilder.create(activity, error, new DialogHelpers.DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }

                @Override
                public void onCancel() {
                    LoadingManager.getInstance().hide();
                }

                @Override
                public void onSuccess() {
                    LoadingManager.getInstance().hide();
                    navigator.handleEntry(item);
                }
            });
        } else {
            // Non-guest users, or no user at all, open the entry directly.
            navigator.handleEntry(item);
        }
    }
}
