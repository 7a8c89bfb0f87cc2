/*
 * Shows the bind-account page: content stays hidden until an async LoginTask returns the account
 * detail, which is cached in the session and turned into a bound grid, an unbound grid and
 * dedicated rows for a bound passport-type and email-type channel. Channels are merged from the
 * account's own boundTypes (only when the client bind list is enabled) and the session's bind
 * entries, with the first pass winning. Bind clicks go through startBind and launchBind into auth
 * flows; unbind clicks may need verification, then run UnbindTask, patch the cached detail and
 * refill the lists in place. Flow results come back through handleActivityResult or
 * onShownChanged, which reload the detail and reach initViews again.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ui.AuthFlow;
import com.netease.mpay.oversea.ui.BindItem;
import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.PassportFlow;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelpers;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountBindFragment extends BaseAccountFragment {
    /**
     * Scene used for error and login events from this page and as the default scene when
     * launchBind starts a bind that is neither quick login nor an anonymous passport update.
     */
    private static final LoginScene BIND_MODE = LoginScene.BIND_USER;

    /**
     * Also acts as the built-once flag: initViews builds both grids only while this is null and
     * afterwards just refreshes, so it must stay set once the grids exist.
     */
    private RecyclerView unbindListView;
    /**
     * refreshViews clears and refills this same list object and then notifies the adapter created
     * with it in initViews, so it is never replaced after the first build.
     */
    private ArrayList<BindItem<BindItem.BindItemState>> unbindItems;
    private BindAdapter unbindAdapter;
    private ArrayList<BindItem<BindItem.BindItemState>> boundItems;
    private BindAdapter boundAdapter;
    /**
     * Null when no account was found; refreshViews, startBind, onUnbindClick, unbind and
     * loadAccountDetail read it without a null check, so they depend on createView or a reload
     * having found an account.
     */
    private AccountInfo2 userInfo;

    private View rootView;
    private View bindLine;
    private View marginView;
    /**
     * Set when a bound channel reports isNtEmail, and drives the email row and the hint choice in
     * startBind; recomputed from false on every list build.
     */
    private boolean hasPassport = false;
    /**
     * Set when a bound channel reports isPassport, and drives the passport row, the passport entry
     * and whether the startBind dialog goes on to launch a bind.
     */
    private boolean hasEmail = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netease_mpay_oversea__bind, container, false);
        TextView titleBarTitle = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        ImageView imgBack = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        imgBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                host.goBack();
            }
        }.wrap());
        bindLine = rootView.findViewById(R.id.netease_mpay_oversea__bind_line);
        marginView = rootView.findViewById(R.id.netease_mpay_oversea__margin);
        // 控制返回按钮的显示
        boolean hasBack = !TextUtils.isEmpty(host.getCurrent().backTarget) && loginConfig.showBack;
        // The back arrow needs both a back target on the current page and the config flag; if
        // either is missing it is GONE and the title bar has no back action.
        imgBack.setVisibility(hasBack ? View.VISIBLE : View.GONE);
        titleBarTitle.setText(AppResources.getString(activity, R.string.netease_mpay_oversea__bind_account));
        // The content area stays hidden until initViews calls showContent after the account detail
        // has loaded, so a failed load never shows empty lists.
        hideContent(rootView);
        TextView tvBindTips = rootView.findViewById(R.id.netease_mpay_oversea__bind_tips);
        // The tips line is shown only for a non-null tip with non-empty text; otherwise it is GONE
        // so it takes no space.
        BindResponse.BindTips bindTips = SdkContext.getSession().getBindTips();
        if (bindTips != null && !TextUtils.isEmpty(bindTips.text)) {
            tvBindTips.setText(bindTips.text);
            tvBindTips.setVisibility(View.VISIBLE);
        } else {
            tvBindTips.setVisibility(View.GONE);
        }

        // In passport mode only, a help button shows a notice dialog; its confirm button only
        // records an event and does not change the page.
        if (SdkContext.getSession().isPassportMode()) {
            View help = rootView.findViewById(R.id.netease_mpay_oversea__help);
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener(new WindowHelper.PassportClickListener() {
                @Override
                protected void onClicked(View view) {
                    EventTracker.getInstance().trackClick(activity, "detail");
                    String confirm = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String hint = AppResources.getString(activity, R.string.netease_mpay_oversea__usercenter_passport_proxy_tips);
                    DialogHelpers.AlertDialogBuilder.createNotice(activity, hint, confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventTracker.getInstance().trackEvent(activity, "passport_detail_alert", "confirm");
                        }
                    }).show();
                }
            });
        }
        // Without a resolved account the page reports an error and still returns the inflated,
        // hidden view instead of loading any detail.
        loadUserInfo();
        if (userInfo == null) {
            flowCallback.dispatch(new FlowCallback.ShowErrorEvent(BIND_MODE), loginConfig.getCallbackKey());
            return rootView;
        }
        // Asynchronous: its success callback caches the detail and calls initViews (or starts a
        // pending direct bind), so nothing below may assume the lists exist when this returns.
        loadAccountDetail(userInfo.userId, userInfo.token);
        return rootView;
    }

    /**
     * Quick-login scenes look the stored account up by the configured accountId; every other scene
     * takes the login service's current account, and either path can leave userInfo null.
     */
    private void loadUserInfo() {
        if (LoginScene.isQuickLogin(loginConfig.scene)) {
            AccountRecord account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().findAccount(loginConfig.accountId);
            userInfo = account != null ? account.toAccountInfo() : null;
        } else {
            userInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentAccount();
        }
    }

    @Override
    public String getPageName() {
        return "bind_account";
    }

    //初始化界面
    private void initViews() {
        // showContent also dismisses the loading indicator, so each initViews call ends any
        // loading shown for the detail request.
        showContent(rootView);
        // A rebuild only happens when the adapter already exists; if an earlier build stopped at
        // the missing-view check, later calls do nothing here.
        if (unbindListView == null) {
            //作为渠道管理界面，应该获取最新的渠道信息。
            AccountDetail accountDetail = SdkContext.getSession().getAccountDetail(userInfo.userId);
            unbindItems = new ArrayList<>();
            boundItems = new ArrayList<>();
            hasPassport = false;
            hasEmail = false;
            ArrayList<BindResponse.BindEntry> entries = SdkContext.getSession().getBindEntries();
            BindResponse.BindEntry bindEntry;
            //已经绑定的渠道
            ArrayList<LoginType> boundLoginType = new ArrayList<>();
            Iterator<LoginType> it;
            //直接根据客户端绑定的渠道展示
            boolean psptVerified = true;
            boolean anemVerified = true;
            LoginType emailType = null;
            LoginType psptType = null;
            // First pass: each channel the account reports as bound becomes a bound item (or the
            // email or passport row) even when the server entry is disabled, and is recorded so
            // the second pass skips it.
            if (SdkContext.getSession().isClientBindListEnabled()) {
                for (it = accountDetail.boundTypes.iterator(); it.hasNext();) {
                    LoginType type = it.next();
                    //不处理游客、继承账号
                    if (LoginType.GUEST == type || LoginType.INHERIT == type) {
                        continue;
                    }
                    // 查找渠道绑定状态
                    bindEntry = null;
                    // Linear search for the server entry of the same type; bindEntry stays null
                    // when none matches, which makes the channel's row count as unverified.
                    for (BindResponse.BindEntry entry : entries) {
                        if (type == entry.type) {
                            bindEntry = entry;
                            break;
                        }
                    }
                    boundLoginType.add(type);
                    // Email-type channels go to the dedicated email row rather than the grid, so
                    // they are never unbindable from the list.
                    if (type.isNtEmail()) {
                        //检测是否有已经验证的邮箱
                        hasPassport = true;
                        psptType = type;
                        psptVerified = bindEntry != null && bindEntry.enabled;
                        continue;
                    }
                    if (type.isPassport()) {
                        hasEmail = true;
                        emailType  = type;
                        anemVerified = bindEntry != null && bindEntry.enabled;
                        continue;
                    }
                    // Unbinding starts from the session switch and is then turned off for disabled
                    // entries, fixed types and apps the device cannot use; for example a bound
                    // WECHAT channel with WeChat unavailable still shows as bound but with
                    // canUnbind false.
                    boolean canUnbind = SdkContext.getSession().isUnbindEnabled();
                    //不可用的渠道不允许解绑
                    if ((bindEntry != null && !bindEntry.enabled)
                            || LoginType.UNKNOWN == type
                            || LoginType.GAME_CENTER == type
                            || LoginType.PN == type
                            || (LoginType.WECHAT == type && !LoginChannelChecker.isWechatAvailable(activity))
                            || (LoginType.TIKTOK == type && !LoginChannelChecker.isTiktokAvailable(activity))) {
                        canUnbind = false;
                    }
                    String displayName = accountDetail.getDisplayName(type);
                    BindItem.BindItemState state = new BindItem.BindItemState(
                            BindItem.getBoundIcon(activity, type, false),
                            displayName,
                            true,
                            canUnbind);
                    boundItems.add(new BindItem(type, state));
                }
            }
            // Second pass over server entries: disabled, hidden and device-unavailable types are
            // skipped, types already shown by the first pass are skipped, and the rest land in the
            // bound or unbound grid or in a dedicated row.
            for (BindResponse.BindEntry entry : entries) {
                LoginType loginType = entry.type;
                //不处理游客、继承账号
                if (!entry.enabled
                        || LoginType.GUEST == loginType
                        || LoginType.INHERIT == loginType
                        || LoginType.UNKNOWN == loginType
                        //二维码登录不展示
                        || LoginType.QR_CODE == loginType
                        //游戏中心渠道
                        || LoginType.GAME_CENTER == loginType
                        || LoginType.PN == loginType) {
                    continue;
                }
                //根据微信支持情况确定是否展示微信信息
                if (LoginType.WECHAT == loginType && !LoginChannelChecker.isWechatAvailable(activity)) {
                    continue;
                }
                //根据设备安装情况、是否支持确定是否展示TikTok
                if (LoginType.TIKTOK == loginType && !LoginChannelChecker.isTiktokAvailable(activity)) {
                    continue;
                }
                // 跳过已展示的渠道
                if (boundLoginType.contains(loginType)) {
                    continue;
                }
                //渠道是否已经绑定
                boolean hasBound = accountDetail.isBound(loginType);
                // 未绑定且来源受限的渠道不展示
                if (!hasBound && (entry.source == 1
                        || (userInfo.isBindSourceRestricted() && entry.source == 2))) {
                    continue;
                }
                //邮箱展示区域
                if (loginType.isNtEmail() && hasBound) {
                    hasPassport = true;
                    psptType = loginType;
                    continue;
                }
                if (loginType.isPassport() && hasBound) {
                    //记录通行证是否绑定
                    hasEmail = true;
                    emailType  = loginType;
                    continue;
                }
                String displayName = accountDetail.getDisplayName(loginType);
                if (hasBound) {
                    BindItem.BindItemState state = new BindItem.BindItemState(
                            BindItem.getBoundIcon(activity, loginType, false),
                            displayName,
                            hasBound,
                            SdkContext.getSession().isUnbindEnabled());
                    boundItems.add(new BindItem(loginType, state));
                } else {
                    BindItem.BindItemState state = new BindItem.BindItemState(
                            BindItem.getUnboundIcon(activity, loginType, false),
                            displayName,
                            hasBound,
                            SdkContext.getSession().isUnbindEnabled());
                    unbindItems.add(new BindItem(loginType, state));
                }
            }
            // Lists are found through the activity, not rootView; if either is missing the page
            // reports an error and returns with unbindListView still null, so the next call tries
            // the full build again.
            unbindListView = activity.findViewById(R.id.netease_mpay_oversea__unbind_list);
            RecyclerView boundListView = activity.findViewById(R.id.netease_mpay_oversea__bound_list);
            if (unbindListView == null || boundListView == null) {
                flowCallback.dispatch(new FlowCallback.ShowErrorEvent(BIND_MODE), loginConfig.getCallbackKey());
                return;
            }

            // The flag names cross here: setupPassport and setupPassportEntry get the
            // passport-type state (hasEmail, emailType) and setupEmail gets the email-type state
            // (hasPassport, psptType).
            setupPassport(hasEmail, anemVerified, emailType, accountDetail);
            setupEmail(hasPassport, psptVerified, psptType, accountDetail);
            setupPassportEntry(hasEmail, anemVerified, emailType, accountDetail);
            // 是否有分割线的显示
            if (hasPassport || hasEmail || !boundItems.isEmpty()) {
                bindLine.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.VISIBLE);
            } else {
                bindLine.setVisibility(View.GONE);
                marginView.setVisibility(View.GONE);
            }

            // Landscape layouts, as reported by a boolean resource, use two columns per grid;
            // portrait uses one.
            int spanCount = 1;
            if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
                spanCount = 2;
            }
            unbindListView.setLayoutManager(new GridLayoutManager(activity, spanCount));
            boundListView.setLayoutManager(new GridLayoutManager(activity, spanCount));

            // The same pixel spacing is used horizontally and vertically and must match the span
            // count given to the layout manager.
            int space = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_4);
            unbindListView.addItemDecoration(new GridSpacingDecoration(spanCount, space, space));
            boundListView.addItemDecoration(new GridSpacingDecoration(spanCount, space, space));

            // Both adapters share the same handlers, so a bind or unbind click behaves the same in
            // either grid; the event is tracked after the bind starts.
            unbindAdapter = new BindAdapter(activity, R.layout.netease_mpay_oversea__unbind_item, unbindItems, new BindAdapter.BindItemListener() {
                @Override
                public void onBind(BindItem<BindItem.BindItemState> item) {
                    startBind(item.type);
                    EventTracker.getInstance().trackClick(activity, "bind_" + item.type.getId());
                }

                @Override
                public void onUnbind(BindItem<BindItem.BindItemState> item) {
                    onUnbindClick(item);
                }
            });

            boundAdapter = new BindAdapter(activity, R.layout.netease_mpay_oversea__boud_item, boundItems, new BindAdapter.BindItemListener() {
                @Override
                public void onBind(BindItem<BindItem.BindItemState> item) {
                    startBind(item.type);
                    EventTracker.getInstance().trackClick(activity, "bind_" + item.type.getId());
                }

                @Override
                public void onUnbind(BindItem<BindItem.BindItemState> item) {
                    onUnbindClick(item);
                }
            });

            // Adapters are attached last, after the lists are fully filled and the dedicated rows
            // are set up.
            boundListView.setAdapter(boundAdapter);
            unbindListView.setAdapter(unbindAdapter);
        } else {
            if (unbindAdapter != null) {
                refreshViews();
            }
        }
    }

    /**
     * Rebuilds the same data as initViews into the existing lists and views, then notifies both
     * adapters; it needs the grids, adapters and cached detail from an earlier full build.
     */
    private void refreshViews() {
        AccountDetail accountDetail = SdkContext.getSession().getAccountDetail(userInfo.userId);
        unbindItems.clear();
        boundItems.clear();
        hasPassport = false;
        hasEmail = false;
        ArrayList<BindResponse.BindEntry> entries = SdkContext.getSession().getBindEntries();
        BindResponse.BindEntry bindEntry;
        //已经绑定的渠道
        ArrayList<LoginType> boundLoginType = new ArrayList<>();
        Iterator<LoginType> it;
        //直接根据客户端绑定的渠道展示
        boolean psptVerified = true;
        boolean anemVerified = true;
        LoginType emailType = null;
        LoginType psptType = null;
        if (SdkContext.getSession().isClientBindListEnabled()) {
            for (it = accountDetail.boundTypes.iterator(); it.hasNext();) {
                LoginType type = it.next();
                if (LoginType.GUEST == type || LoginType.INHERIT == type) {
                    continue;
                }
                // 查找渠道绑定状态
                bindEntry = null;
                for (BindResponse.BindEntry entry : entries) {
                    if (type == entry.type) {
                        bindEntry = entry;
                        break;
                    }
                }
                boundLoginType.add(type);
                if (type.isNtEmail()) {
                    hasPassport = true;
                    psptType = type;
                    psptVerified = bindEntry != null && bindEntry.enabled;
                    continue;
                }
                if (type.isPassport()) {
                    hasEmail = true;
                    emailType  = type;
                    anemVerified = bindEntry != null && bindEntry.enabled;
                    continue;
                }
                boolean canUnbind = SdkContext.getSession().isUnbindEnabled();
                //不可用的渠道不允许解绑
                if ((bindEntry != null && !bindEntry.enabled)
                        || LoginType.UNKNOWN == type
                        || LoginType.GAME_CENTER == type
                        || LoginType.PN == type
                        || (LoginType.WECHAT == type && !LoginChannelChecker.isWechatAvailable(activity))
                        || (LoginType.TIKTOK == type && !LoginChannelChecker.isTiktokAvailable(activity))) {
                    canUnbind = false;
                }
                String displayName = accountDetail.getDisplayName(type);
                BindItem.BindItemState state = new BindItem.BindItemState(
                        BindItem.getBoundIcon(activity, type, false),
                        displayName,
                        true,
                        canUnbind);
                boundItems.add(new BindItem(type, state));
            }
        }
        for (BindResponse.BindEntry entry : entries) {
            LoginType loginType = entry.type;
            //不处理游客、继承账号
            if (!entry.enabled
                    || LoginType.GUEST == loginType
                    || LoginType.INHERIT == loginType
                    || LoginType.UNKNOWN == loginType
                    || LoginType.QR_CODE == loginType
                    || LoginType.GAME_CENTER == loginType
                    || LoginType.PN == loginType
                    || (LoginType.TIKTOK == loginType && !LoginChannelChecker.isTiktokAvailable(activity))
                    || (LoginType.WECHAT == loginType && !LoginChannelChecker.isWechatAvailable(activity))) {
                continue;
            }
            // 跳过已展示的渠道
            if (boundLoginType.contains(loginType)) {
                continue;
            }
            boolean hasBound = accountDetail.isBound(loginType);
            // 未绑定且来源受限的渠道不展示
            if (!hasBound && (entry.source == 1
                    || (userInfo.isBindSourceRestricted() && entry.source == 2))) {
                continue;
            }
            //邮箱展示区域
            if (loginType.isNtEmail() && hasBound) {
                hasPassport = true;
                psptType = loginType;
                continue;
            }
            if (loginType.isPassport() && hasBound) {
                //记录通行证是否绑定
                hasEmail = true;
                emailType = loginType;
                continue;
            }
            String displayName = accountDetail.getDisplayName(loginType);
            if (hasBound) {
                BindItem.BindItemState state = new BindItem.BindItemState(
                        BindItem.getBoundIcon(activity, loginType, false),
                        displayName,
                        hasBound,
                        SdkContext.getSession().isUnbindEnabled());
                boundItems.add(new BindItem(loginType, state));
            } else {
                // In passport mode an unbound NT_PASSPORT entry gets no grid item here; the
                // recommended-passport entry from setupPassportEntry is its bind path instead.
                if (SdkContext.getSession().isPassportMode() && LoginType.NT_PASSPORT == loginType) {
                    continue;
                }
                BindItem.BindItemState state = new BindItem.BindItemState(
                        BindItem.getUnboundIcon(activity, loginType, false),
                        displayName,
                        hasBound,
                        SdkContext.getSession().isUnbindEnabled());
                unbindItems.add(new BindItem(loginType, state));
            }
        }
        setupPassport(hasEmail, anemVerified, emailType, accountDetail);
        setupEmail(hasPassport, psptVerified, psptType, accountDetail);
        setupPassportEntry(hasEmail, anemVerified, emailType, accountDetail);

        // 是否有分割线的显示
        if (boundItems.isEmpty() && !(hasPassport && psptType.isNtEmail())
                && !(hasEmail && emailType.isPassport())) {
            bindLine.setVisibility(View.GONE);
            marginView.setVisibility(View.GONE);
        } else {
            bindLine.setVisibility(View.VISIBLE);
            marginView.setVisibility(View.VISIBLE);
        }
        // Both adapters must be notified because a channel can move between the lists, for example
        // from bound to unbound after unbind.
        boundAdapter.notifyDataSetChanged();
        unbindAdapter.notifyDataSetChanged();
    }

    /**
     * 通行证模式下展示推荐绑定通行证的入口
     */
    private void setupPassportEntry(boolean hasBound, boolean verified, LoginType psptType, AccountDetail accountDetail) {
        if (!SdkContext.getSession().isPassportMode()) {
            return;
        }
        LinearLayout passport = activity.findViewById(R.id.netease_mpay_oversea__bind_passport);
        if (passport == null) {
            return;
        }
        passport.setVisibility(!hasBound || accountDetail.isAnonymousPassport() ? View.VISIBLE : View.GONE);
        final TextView message = passport.findViewById(R.id.netease_mpay_oversea__bind_tags);
        message.setText(AppResources.getString(activity,
                R.string.netease_mpay_oversea__passport_recommended));
        passport.findViewById(R.id.netease_mpay_oversea__bind_passport_title)
                .setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        startBind(LoginType.NT_PASSPORT_WEB.withSequence(1));
                        EventTracker.getInstance().trackClick(activity, "bind_" + LoginType.NT_PASSPORT.getId());
                    }
                });
    }

    /**
     * The loading indicator is dismissed even when root is null, so callers can rely on it
     * closing.
     */
    private void showContent(View root) {
        LoadingManager.getInstance().dismiss();
        if (root == null) {
            return;
        }
        root.findViewById(R.id.netease_mpay_oversea__content).setVisibility(View.VISIBLE);
    }

    protected void hideContent(View root) {
        if (root == null) {
            return;
        }
        root.findViewById(R.id.netease_mpay_oversea__content).setVisibility(View.GONE);
    }

    /**
     * Fills the email row, found through the activity; it is visible only when an email-type
     * channel is bound, and any Throwable while setting the icon is swallowed, leaving the
     * layout's own image.
     */
    private void setupEmail(boolean hasBound, boolean verified, LoginType psptType, AccountDetail accountDetail) {
        LinearLayout hydraEmail = activity.findViewById(R.id.netease_mpay_oversea__hydra_email);
        hydraEmail.setVisibility(hasBound ? View.VISIBLE : View.GONE);
        try {
            BindItem.ItemIcon icon = BindItem.getBoundIcon(activity, psptType, false);
            ImageView imgIcon = hydraEmail.findViewById(R.id.netease_mpay_oversea__email_icon);
            // Falls back to the row's first child when the icon id is absent, relying on that
            // child being an ImageView.
            if (imgIcon == null) {
                imgIcon = (ImageView) hydraEmail.getChildAt(0);
            }
            imgIcon.setImageDrawable(icon.getDrawable());
        } catch (Throwable e) {
            //ignore
        }
        // A verified row shows the display name and a reset-password link; an unverified row keeps
        // the name but makes the link INVISIBLE, so the row keeps its layout.
        if (verified) {
            final TextView userName = hydraEmail.findViewById(R.id.netease_mpay_oversea__bind_title);
            userName.setText(accountDetail.getDisplayName(psptType));
            final TextView textView = hydraEmail.findViewById(R.id.netease_mpay_oversea__email_verify);
            final String verifyPrivacyTxt = AppResources.getString(activity, R.string.netease_mpay_oversea__reset_password);
            int maxWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_55);
            int upperWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
            int lowerWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            // The text width limit uses the larger dimension in landscape, and fitTextSize also
            // receives the button size dimension as a second limit.
            int maxTextWidth = isLandscape(activity) ? upperWidth : lowerWidth;
            TextViewUtils.fitTextSize(verifyPrivacyTxt, textView, maxTextWidth, maxWidth);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            try {
                // The whole label is highlighted as one link in the given color; if building the
                // linked text throws, the plain label is used so the row is never blank.
                textView.setText(TextViewUtils.buildLinkedText(verifyPrivacyTxt, new int[]{color}, new String[]{verifyPrivacyTxt}, null));
            } catch (Exception e) {
                textView.setText(verifyPrivacyTxt);
            }
            textView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Reset password runs as an auth flow on this channel's type, started with
                    // this page as its page item.
                    startBindLogin(LoginScene.BIND_RESET_PWD, psptType);
                    EventTracker.getInstance().trackClick(activity, "reset_password");
                }
            });
        } else {
            final TextView userName = hydraEmail.findViewById(R.id.netease_mpay_oversea__bind_title);
            userName.setText(accountDetail.getDisplayName(psptType));
            //未验证时隐藏重置密码入口
            final TextView textView = hydraEmail.findViewById(R.id.netease_mpay_oversea__email_verify);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 绑定通行证，填充通行证UI
     */
    private void setupPassport(boolean hasBound, boolean verified, LoginType psptType, AccountDetail accountDetail) {
        LinearLayout passport = activity.findViewById(R.id.netease_mpay_oversea__passport);
        final boolean bind = accountDetail.isAnonymousPassport();
        boolean psptUser = SdkContext.getSession().isPassportMode();
        if (psptUser && bind) {
            passport.setVisibility(View.GONE);
            return;
        }
        //通行证展示
        passport.setVisibility(hasBound ? View.VISIBLE : View.GONE);
        try {
            final BindItem.ItemIcon icon = BindItem.getBoundIcon(activity, psptType, false);
            ImageView imgIcon = passport.findViewById(R.id.netease_mpay_oversea__passport_icon);
            if (imgIcon == null) {
                imgIcon = (ImageView) passport.getChildAt(0);
            }
            imgIcon.setImageDrawable(icon.getDrawable());
        } catch (Throwable e) {
            //ignore
        }

        if (verified) {
            final TextView userName = passport.findViewById(R.id.netease_mpay_oversea__nickname);
            userName.setText(accountDetail.getDisplayName(psptType));
            final TextView textView = passport.findViewById(R.id.netease_mpay_oversea__account_manage);
            String verifyPrivacyTxt;
            // Label choice: passport mode shows account management, otherwise an anonymous
            // passport shows the update text and any other account shows reset password.
            if (SdkContext.getSession().isPassportMode()) {
                verifyPrivacyTxt = AppResources.getString(activity, R.string.netease_mpay_oversea__passport_account_management);
            } else {
                verifyPrivacyTxt = AppResources.getString(activity, bind
                        ? R.string.netease_mpay_oversea__passport_update
                        : R.string.netease_mpay_oversea__reset_password);
            }
            int maxWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__channel_btn_size_55);
            int upperWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
            int lowerWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            int maxTextWidth = isLandscape(activity) ? upperWidth : lowerWidth;
            TextViewUtils.fitTextSize(verifyPrivacyTxt, textView, maxTextWidth, maxWidth);
            int color = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            try {
                textView.setText(TextViewUtils.buildLinkedText(verifyPrivacyTxt, new int[]{color}, new String[]{verifyPrivacyTxt}, null));
            } catch (Exception e) {
                textView.setText(verifyPrivacyTxt);
            }
            textView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // An anonymous passport starts NT_PASSPORT_UPDATE, which launchBind turns into
                    // the anonymous-update scene; otherwise the account-management URL opens and
                    // the tracked event depends on passport mode.
                    if (bind) {
                        startBind(LoginType.NT_PASSPORT_UPDATE);
                        EventTracker.getInstance().trackClick(activity, "update_account");
                    } else {
                        if (SdkContext.getSession().isPassportMode()) {
                            EventTracker.getInstance().trackClick(activity, "passport_account_management");
                        } else {
                            EventTracker.getInstance().trackClick(activity, "reset_password");
                        }
                        String url = buildAccountManageUrl();
                        WindowHelper.openUrl(activity, url);
                    }
                }
            });
        } else {
            final TextView userName = passport.findViewById(R.id.netease_mpay_oversea__nickname);
            userName.setText(accountDetail.getDisplayName(psptType));
            //未验证时隐藏账号管理入口
            final TextView textView = passport.findViewById(R.id.netease_mpay_oversea__account_manage);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The serial number comes from the device service's binding info and stays empty when there is
     * none; the URL also carries the session extra and the current user id and token.
     */
    private String buildAccountManageUrl() {
        BindingInfo bindingInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getDeviceService().getBindingInfo();
        String serialNumber = "";
        if (bindingInfo != null) {
            serialNumber = bindingInfo.userId;
        }
        String extra = SdkContext.getSession().getExtra();
        return AccountInfoFormatter.buildUrl(activity, SdkContext.getInstance().getGameId(), serialNumber, extra, userInfo.userId, userInfo.token);
    }

    /**
     * With upgrade hints on, binding NT_EMAIL or NT_PASSPORT may first show a notice. Example:
     * NT_PASSPORT, no bound email-type channel, and a non-empty account email gives the
     * backup-email hint; with an email-type channel bound it gives the same-email hint. Confirming
     * returns when a passport-type channel is bound and otherwise launches NT_PASSPORT, even if
     * the click was on NT_EMAIL; with no hint text the bind launches directly.
     */
    private void startBind(LoginType type) {
        //开启提示功能时，绑定邮箱或通行证前先给出提示
        if (SdkContext.getSession().isUpgradeHintEnabled()) {
            String hint = null;
            if (LoginType.NT_EMAIL == type) {
                hint = AppResources.getString(activity, hasEmail
                        ? R.string.netease_mpay_oversea__bind_email_in_upgrade_prassport_tips
                        : R.string.netease_mpay_oversea__email_upgrade_passport_hint);
            } else if (LoginType.NT_PASSPORT == type) {
                //已绑定邮箱，和当前帐号中的邮箱相同
                if (hasPassport) {
                    hint = AppResources.getString(activity, R.string.netease_mpay_oversea__upgrade_passport_with_same_email_hint, userInfo.email);
                } else if (!TextUtils.isEmpty(userInfo.email)) {
                    //有过绑定邮箱的经历需要在升级界面给出提示
                    hint = AppResources.getString(activity, R.string.netease_mpay_oversea__upgrade_passport_with_same_backup_email_hint, userInfo.email);
                }
            }
            if (!TextUtils.isEmpty(hint)) {
                String confirm = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                DialogHelpers.AlertDialogBuilder.createNotice(activity, hint, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasEmail) {
                            return;
                        }
                        //此处直接发起通行证绑定
                        launchBind(LoginType.NT_PASSPORT);
                    }
                }).show();
                return;
            }
        }
        launchBind(type);
    }

    private void launchBind(LoginType type) {
        boolean isQuickLogin = LoginScene.isQuickLogin(loginConfig.scene);
        // Scene rule: a quick-login scene is kept together with its accountId; otherwise
        // NT_PASSPORT_UPDATE gets the anonymous-update scene and every other type gets BIND_MODE
        // with no accountId.
        LoginScene loginScene = isQuickLogin ? loginConfig.scene : (LoginType.NT_PASSPORT_UPDATE == type ? LoginScene.PASSPORT_ANONYMOUS_UPDATE : BIND_MODE);
        TransmissionData.LoginData prv = new TransmissionData.LoginData(loginScene, isQuickLogin ? loginConfig.accountId : null, null).withLoginType(type);
        //邮箱登录 和通行证登录方式单独拎出来写，其他登陆方式继续使用底层接口
        if (type.isNtEmail()) {
            new AuthFlow(activity, host, prv, new FlowCallback(activity, false, false)).start();
        } else if (type.isPassport()) {
            new PassportFlow(activity, host, prv, new FlowCallback(activity, false, false)).start();
        } else {
            LoginLauncher.launch(activity, type.getId(), prv);
        }
    }

    /**
     * Verification is needed when unbind verification is on and either email verification is on
     * with a non-empty account email, or NT_PASSPORT is among the login types on a non-anonymous
     * account; the local hasEmail here hides the field of the same name.
     */
    private void onUnbindClick(final BindItem<BindItem.BindItemState> item) {
        AccountDetail accountDetail = SdkContext.getSession().getAccountDetail(userInfo.userId);
        boolean bind = accountDetail != null && accountDetail.isAnonymousPassport();
        boolean hasPsp = userInfo.loginTypes.contains(LoginType.NT_PASSPORT) && !bind;
        //验证类型是email还是passport
        boolean hasEmail = SdkContext.getSession().isEmailVerifyEnabled()
                && !TextUtils.isEmpty(userInfo.email);
        if (SdkContext.getSession().isUnbindVerifyEnabled() && (hasEmail || hasPsp)) {
            // The page is pushed before verification and removed in the callback whatever the
            // result; only a successful result unbinds and tracks the click, so a failed
            // verification quietly returns to the list.
            host.push(pageItem);
            LoadingManager.getInstance().show(activity);
            QrLoginPage.verify(activity, LoginScene.BIND_FOR_UNBIND, new UserCallback<User>() {
                @Override
                public void onResult(ApiResult<User> result) {
                    LoadingManager.getInstance().dismiss();
                    host.remove(pageItem);
                    if (result.isSuccess()) {
                        unbind(item.type);
                        EventTracker.getInstance().trackClick(activity, "unbind_" + item.type.getId());
                    }
                }
            });
        } else {
            showUnbindConfirm(item.type);
            EventTracker.getInstance().trackClick(activity, "unbind_" + item.type.getId());
        }
    }

    private void startBindLogin(final LoginScene scene, final LoginType bindType) {
        new AuthFlow(activity, host, new TransmissionData.LoginData(scene, null).withLoginType(bindType), new FlowCallback(activity, false, false)).startWith(pageItem);
    }

    /**
     * Unbinding runs only from the confirm button; cancel just closes the dialog.
     */
    private void showUnbindConfirm(final LoginType unbindType) {
        DialogHelpers.AlertDialogBuilder.createConfirm(activity,
                AppResources.getString(activity, R.string.netease_mpay_oversea__unbind_warning),
                AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbind(unbindType);
                    }
                },
                AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * On success the new bind types replace userInfo.loginTypes, and the type is removed from the
     * cached detail's channels and boundTypes and stored back before refreshViews, so the lists
     * update without a new detail request; this needs the detail to be in the session cache.
     */
    private void unbind(final LoginType unbindType) {
        new UnbindTask(activity, SdkContext.getInstance().getGameId(), userInfo.userId, userInfo.token, unbindType, new AccountCallback<UnbindResult>(activity, SdkContext.getInstance().getGameId(), loginConfig.scene) {
            @Override
            public void onSuccess(UnbindResult unbindResult) {
                DialogHelpers.AlertDialogBuilder.createMessage(activity,
                        AppResources.getString(activity, R.string.netease_mpay_oversea__unbind_success))
                        .show();
                SdkContext.getSession().setBindChanged(true);
                userInfo.loginTypes = unbindResult.getBindTypes();
                AccountDetail accountDetail = SdkContext.getSession().getAccountDetail(userInfo.userId);
                accountDetail.channels.remove(unbindType);
                accountDetail.boundTypes.remove(unbindType);
                SdkContext.getSession().putAccountDetail(userInfo.userId, accountDetail);
                refreshViews();
            }

            @Override
            public void onFailure(int status, ErrorInfo error) {
                DialogHelpers.AlertDialogBuilder.createError(activity, error, new DialogHelpers.DialogCallback() {
                    @Override
                    public void onDismiss() {
                    }
                }).show();
            }

            @Override
            public void onAuthError(ErrorInfo error) {
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(BIND_MODE, error), loginConfig.getCallbackKey());
            }

            @Override
            public void onAccountSwitched(String userId, LoginInfo loginInfo) {
                // A switched account is reported as a guest login success in the switch-account
                // scene, handing control back to the flow callback instead of refreshing this
                // page.
                loginInfo.loginType = LoginType.GUEST;
                FlowCallback.LoginSuccessEvent loginSuccessEvent = new FlowCallback.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, userId, loginInfo);
                flowCallback.dispatch(loginSuccessEvent, loginConfig.getCallbackKey());
            }

            @Override
            public void onTokenError(ErrorInfo error) {
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(BIND_MODE, error), loginConfig.getCallbackKey());
            }
        }).execute();
    }

    @Override
    public void onShownChanged(boolean isForeground) {
        super.onShownChanged(isForeground);
        //当前视图隐藏了
        if (!isForeground && !LoginScene.isQuickLogin(loginConfig.scene)) {
            // 重新获取用户和渠道状态
            userInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentAccount();
            if (userInfo != null) {
                loadAccountDetail(userInfo.userId, userInfo.token);
            }
        }
    }

    @Override
    public boolean handleBack() {
        host.goBack();
        return true;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (27 == requestCode) {
            FlowCallback.ActivityResultEvent event = flowCallback.parseResult(data);
            if (event == null) {
                return;
            }
            if (FlowCallback.ResultCode.LOGOUT == event.code) {
                flowCallback.dispatch(new FlowCallback.LoginErrorEvent(LoginScene.BIND_USER,
                        ((FlowCallback.LogoutEvent) event).error), loginConfig.getCallbackKey());
            } else if (FlowCallback.ResultCode.CANCEL == event.code) {
                if (event instanceof FlowCallback.LogoutEvent) {
                    DialogHelpers.AlertDialogBuilder.createError(
                            activity, ((FlowCallback.LogoutEvent) event).error, null).show();
                }
            } else if (FlowCallback.ResultCode.LOGIN_SUCCESS == event.code) {
                SdkContext.getSession().setBindChanged(true);
                loadUserInfo();
                if (userInfo != null) {
                    loadAccountDetail(userInfo.userId, userInfo.token);
                }
            }
        } else if (34 == requestCode) {
            if (userInfo != null) {
                initViews();
            }
        }
    }

    //加载渠道线索到界面
    protected void loadAccountDetail(final String uid, final String token) {
        new LoginTask(activity, SdkContext.getInstance().getGameId(), loginConfig.scene, uid, userInfo.extra, userInfo.type, false, new AccountCallback<AccountDetail>(activity, SdkContext.getInstance().getGameId(), loginConfig.scene) {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                //重新读取账号信息
                loadUserInfo();
                //保存新增渠道
                SdkContext.getSession().putAccountDetail(uid, accountDetail);
                //实例化界面
                if (loginConfig.getPendingType() != null && loginConfig.getPendingType().isDirectBind()) {
                    host.push(host.getCurrent());
                    startBind(loginConfig.getPendingType());
                } else {
                    initViews();
                }
            }

            @Override
            public void onFailure(int httpCode, ErrorInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A failed load shows the error, and only when that dialog is dismissed is a
                // finish event sent, whose exit flag comes from the session's exit-on-error
                // setting.
                DialogHelpers.AlertDialogBuilder.createError(
                        activity, error, new DialogHelpers.DialogCallback() {
                            @Override
                            public void onDismiss() {
                                flowCallback.dispatch(new FlowCallback.FinishEvent(SdkContext.getSession().isExitOnError()), loginConfig.getCallbackKey());
                            }
                        }).show();
            }

            @Override
            public void onAuthError(ErrorInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                FlowCallback.LoginErrorEvent loginErrorEvent = new FlowCallback.LoginErrorEvent(BIND_MODE, error);
                flowCallback.dispatch(loginErrorEvent, loginConfig.getCallbackKey());
            }

            @Override
            public void onAccountSwitched(String userId, LoginInfo loginInfo) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                //重新读取账号信息
                loadUserInfo();
                loginInfo.loginType = LoginType.GUEST;
                FlowCallback.LoginSuccessEvent loginSuccessEvent = new FlowCallback.LoginSuccessEvent(LoginScene.SWITCH_ACCOUNT, userId, loginInfo);
                flowCallback.dispatch(loginSuccessEvent, loginConfig.getCallbackKey());
            }

            @Override
            public void onTokenError(ErrorInfo error) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                FlowCallback.LoginErrorEvent loginErrorEvent = new FlowCallback.LoginErrorEvent(BIND_MODE, error);
                flowCallback.dispatch(loginErrorEvent, loginConfig.getCallbackKey());
            }
        }).execute();
    }

    /**
     * Reads the current configuration, unlike the grid span count, which follows a boolean
     * resource; any orientation other than landscape, including undefined, counts as portrait.
     */
    public boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int orientation = configuration.orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            return true;
        }
        return false;
    }
}
