package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.BindItem;
import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.LoginSelectPage;

import java.util.ArrayList;

/**
 * Channel picker page: a grid of the configured login channels plus a "last login" shortcut. Its
 * page name is "channel_login" for both tracking and getPageName.
 */
public class ChannelLoginFragment extends BaseAccountFragment {
    private FlowCallback.ActivityResultEvent channelHome;
    private View lastLoginView;
    private LoginType lastLogin;

    /**
     * If the layout has no shortcut view, this returns at once and lastLogin stays null. When
     * account state is enabled, the shortcut offers quick login only if that service is unexpired
     * and valid. Otherwise it offers the stored last login type only if that type is known,
     * allowed and valid for the session.
     */
    private void setupLastLogin(ViewGroup root) {
        lastLoginView = root.findViewById(R.id.netease_mpay_oversea__channel_login_last);
        if (lastLoginView == null) {
            return;
        }
        // Read before the branches, so lastLogin holds the stored type unless the quick-login path
        // replaces it.
        lastLogin = new ServiceFactory(activity, gameId).getLoginService().getLastLoginType();

        if (SdkContext.getSession().getAccountState().enabled) {
            QuickLogin quickLogin = new ServiceFactory(activity, gameId).getQuickLoginService();
            if (quickLogin.isExpired() || !quickLogin.isValid()) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.GONE);
                }
            } else {
                BindItem.ItemIcon bindItem = BindItem.create(activity, LoginType.QUICK_LOGIN, true);
                TextView view = root.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
                ImageView icon = root.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);
                if (view != null) {
                    view.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__quick_login));
                }
                if (icon != null) {
                    icon.setImageDrawable(bindItem.getDrawable());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    // The click handler reads this field at click time, so the shortcut now
                    // selects quick login and tracks the QUICK_LOGIN source.
                    lastLogin = LoginType.QUICK_LOGIN;
                }
            }
        } else {
            // Any one of these conditions hides the shortcut. The null check comes first, so
            // getId() is never called on a null type.
            if (lastLogin == null || LoginType.UNKNOWN == lastLogin || !SdkContext.getInstance().isChannelAllowed(lastLogin.getId()) || !SdkContext.getSession().isLastLoginValid(lastLogin)) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.GONE);
                }
            } else if (lastLoginView != null) {
                lastLoginView.setVisibility(View.VISIBLE);
                BindItem.ItemIcon bindItem = BindItem.create(activity, lastLogin, true);
                TextView view = root.findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
                ImageView icon = root.findViewById(R.id.netease_mpay_oversea__channel_login_last_icon);
                if (view != null) {
                    view.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__login_channel_last_login));
                }
                if (icon != null) {
                    icon.setImageDrawable(bindItem.getDrawable());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (lastLoginView != null) {
            // lastLogin is read when clicked, not when the listener is attached. Every type except
            // quick login is tracked as "last_login".
            lastLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (host.navigator != null) {
                        host.navigator.selectLoginType(lastLogin);
                    }
                    EventTracker.getInstance().trackEvent(activity, lastLogin == LoginType.QUICK_LOGIN ? EventTracker.Source.QUICK_LOGIN : "last_login");
                }
            }.asClickListener());
        }
    }

    /**
     * The page name is set only when hosted by MpayActivity. Tracking is skipped when there is no
     * activity.
     */
    private void trackPage() {
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setPageName("channel_login");
        }
        if (activity != null)
            EventTracker.getInstance().trackPage(activity, "channel_login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__channel_login_all_home, container, false);
        // Target of both the back button and the back key.
        channelHome = new FlowCallback.ShowErrorEvent(LoginScene.LOGIN_BIND);
        bindViews((ViewGroup) rootView);
        return rootView;
    }

    /**
     * Nothing is bound when the root view has no context. The last-login shortcut is set up after
     * the channel list.
     */
    public void bindViews(ViewGroup rootView) {
        Context context = rootView.getContext();
        if (context == null) {
            return;
        }
        View backView = rootView.findViewById(R.id.netease_mpay_oversea__back);
        if (backView != null) {
            // When NT_PASSPORT is allowed, the back button is INVISIBLE, so it keeps its layout
            // space. onBackPressed matches this by consuming back without navigating.
            backView.setVisibility(SdkContext.getInstance().isChannelAllowed(LoginType.NT_PASSPORT.getId()) ? View.INVISIBLE : View.VISIBLE);
            backView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (host.navigator != null) {
                        host.navigator.showPage(channelHome);
                    }
                }
            }.asClickListener());
        }
        bindCommonViews(rootView);
        TextView titleView = rootView.findViewById(R.id.netease_mpay_oversea__channel_login_choose_text);
        if (titleView != null) {
            titleView.setText(AppResources.getString(context, R.string.netease_mpay_oversea__login_channel_choose_type));
        }
        ImageView mImgvRestoreAccount = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_restore_account);
        if (mImgvRestoreAccount != null) {
            // Hidden only when NT_PASSPORT is both bound and allowed. The next block replaces this
            // with GONE when no restorable account exists.
            mImgvRestoreAccount.setVisibility(SdkContext.getSession().isBoundChannel(LoginType.NT_PASSPORT.getId())
                    && SdkContext.getInstance().isChannelAllowed(LoginType.NT_PASSPORT.getId()) ? View.INVISIBLE : View.VISIBLE);
        }
        if (mImgvRestoreAccount != null && SdkContext.getSession().hasRestorableAccount()) {
            mImgvRestoreAccount.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (host.navigator != null) {
                        host.navigator.showRestoreAccount();
                    }
                }
            }.asClickListener());
        } else if (mImgvRestoreAccount != null) {
            mImgvRestoreAccount.setVisibility(View.GONE);
        }

        setupChannelList(rootView, context);
        setupLastLogin(rootView);
    }

    @Override
    public boolean onBackPressed() {
        if (SdkContext.getInstance().isChannelAllowed(LoginType.NT_PASSPORT.getId())) {
            return true;
        } else {
            if (host.navigator != null) {
                host.navigator.showPage(channelHome);
            }
            return true;
        }
    }

    /**
     * Reads the current configuration of the attached activity.
     */
    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * If the list view is missing, there are no bind entries or no items are built, the error
     * event is shown instead of a list.
     */
    private void setupChannelList(ViewGroup rootView, Context context) {
        RecyclerView listView = rootView.findViewById(R.id.netease_mpay_oversea__channel_login_items);
        ArrayList<BindItem<BindItem.Item>> items = new ArrayList<>();
        ArrayList<BindResponse.BindEntry> bindEntries = SdkContext.getSession().getBindEntries();

        boolean isLandscape = isLandscape();
        items.addAll(LoginSelectPage.buildItems(activity, SdkContext.getInstance().getGameId(), bindEntries, false, isLandscape));
        if (listView != null && bindEntries != null && !bindEntries.isEmpty() && !items.isEmpty()) {
            // Three columns in landscape, two in portrait, but never more than the item count. For
            // example, one item in landscape gives one column.
            int spanCount = Math.min(items.size(), isLandscape ? 3 : 2);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
            listView.setLayoutManager(layoutManager);
            int spaceH = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_10);
            int spaceV = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__spacing_5);
            // Uses the same spanCount as the layout manager, so spacing lines up with the columns.
            listView.addItemDecoration(new GridSpacingDecoration(spanCount, spaceH, spaceV));
            listView.setAdapter(new ChannelAdapter(context, R.layout.netease_mpay_oversea__channel_login_item, items, new ChannelAdapter.OnChannelClick() {
                @Override
                public void onChannelClick(LoginType type) {
                    if (host.navigator != null) {
                        host.navigator.selectLoginType(type);
                    }
                    EventTracker.getInstance().trackEvent(activity, EventTracker.fromLoginType(type));
                }
            }));
        } else {
            if (host.navigator != null) {
                host.navigator.showPage(new FlowCallback.ShowErrorEvent(LoginScene.LOGIN_BIND));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (SdkContext.getSession().getAccountState().enabled) {
                QuickLogin quickLogin = new ServiceFactory(activity, gameId).getQuickLoginService();
                if (quickLogin.isExpired() || !quickLogin.isValid()) {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.GONE);
                    }
                } else {
                    if (lastLoginView != null) {
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Tracked every time the page becomes visible again.
            trackPage();
        }
    }

    @Override
    public String getPageName() {
        return "channel_login";
    }
}
