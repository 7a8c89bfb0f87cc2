/*
 * Holds the SDK's in-memory login state: the server's login configuration (a BindResponse kept in
 * loginResp), per-product accounts and account details, the current session, the last login result
 * and assorted flags. Most getters read one field of loginResp and fall back to a fixed default
 * while no configuration is set, so callers may query before setConfig or after reset. setConfig
 * and setBindResponse install the configuration and mark the state initialized, while reset drops
 * accounts, pending receipts and the configuration. The account maps, the login callback and the
 * pending receipts are guarded by this object's monitor, and the busy, auto-login and logged-in
 * flags are AtomicBooleans. canAutoLogin survives activity recreation through saveState and
 * restoreState under the key "can_auto_login".
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class LoginState {

    private DialogHandler handler;
    /**
     * Result of the last login; read and written only under this object's monitor (getCallback and
     * setCallback), and saveLoginInfo also keeps loggedIn in step with it.
     */
    private LoginInfo callback;
    private int mode;

    /**
     * Accounts keyed by product code; stays null until setAccount or reset creates it, and
     * getAccount treats the null map differently from a missing key.
     */
    private HashMap<String, AccountInfo> accounts;
    /**
     * Account details keyed by user id and guarded by this object; saveAccount, putAccountDetail
     * and cacheAccountDetail all end in the same put, so a later write for an id replaces the
     * earlier one.
     */
    private final HashMap<String, AccountDetail> accountDetails = new HashMap<String, AccountDetail>();

    /**
     * The server configuration; null before setConfig and after reset, which is why nearly every
     * getter tests it first and returns a default.
     */
    private BindResponse loginResp;

    private String lastLoginPlatform = null;


    /**
     * True exactly while the last setConfig call received a non-null response; reset sets it back
     * to false.
     */
    private boolean isInitialized = false;

    /**
     * Atomic so setBusy and isBusy need no lock across threads.
     */
    private AtomicBoolean isBusy = new AtomicBoolean(false);

    /**
     * Receipts queued by addPending; getPendingVgoods hands out this live list rather than a copy.
     */
    private ArrayList<String> pendingVgoods = new ArrayList<String>();

    /**
     * Replaced in full by setLoginItemList; getItemList returns the live list.
     */
    private ArrayList<BindResponse.BindItemInfo> itemList = new ArrayList<BindResponse.BindItemInfo>();

    /**
     * Current login type, UNKNOWN until setCurrentType is called.
     */
    private LoginType type = LoginType.UNKNOWN;

    private LoginScene loginScene = LoginScene.LOGIN;
    private SessionInfo session;

    private Tracker tracker = new Tracker();
    private final TicketStore ticketStore = new TicketStore();
    private int statusCode;

    /**
     * version and channel setters turn null into "", so their getters never return null.
     */
    private String version = "";
    private String channel = "";


    /**
     * Starts true and is restored as true when a saved Bundle lacks the key.
     */
    public AtomicBoolean canAutoLogin = new AtomicBoolean(true);

    /**
     * Set by saveLoginInfo; isSessionValid further demands a non-empty token.
     */
    public final AtomicBoolean loggedIn = new AtomicBoolean(false);
    private boolean bindChanged;
    private boolean inherit;
    private String spwd;

    /**
     * Fallback product code returned by getProduct while no session exists; getProduct overwrites
     * it with the session's product whenever one does.
     */
    private String prodcodefollowed = "01012000";

    /**
     * Synchronized read pairing with the synchronized setCallback, so a thread sees the latest
     * LoginInfo reference.
     */
    public LoginInfo getCallback() {
        synchronized (this) {
            return callback;
        }
    }

    public void setBindResponse(BindResponse response) {
        // Same as setConfig, so it also updates isInitialized.
        setConfig(response);
    }

    public ArrayList<BindResponse.BindEntry> getBindEntries() {
        // With no configuration this returns a new empty list each call, so adding to it changes
        // no state; otherwise it is the response's own list.
        return loginResp == null ? new ArrayList<BindResponse.BindEntry>() : loginResp.accounts;
    }

    /** the web / QR code login of the config (its "single_login") */
    public LoginConfig2 getLoginConfig2() {
        return loginResp == null ? new LoginConfig2() : loginResp.loginConfig2;
    }

    public BindResponse.BindTips getBindTips() {
        return loginResp == null ? null : loginResp.tips;
    }

    public AccountState getAccountState() {
        // Falls back to a fresh default AccountState while no configuration is set.
        return loginResp == null ? new AccountState() : loginResp.minorConfig;
    }

    public boolean isUnbindEnabled() {
        return loginResp != null && loginResp.unbindEnabled;
    }

    /** the bind page has the user sign in again before an unbind (account security check) */
    public boolean isUnbindVerifyEnabled() {
        return loginResp != null && loginResp.accountSecurityCheck;
    }

    /** the account's security email may serve that verification */
    public boolean isEmailVerifyEnabled() {
        return loginResp != null && loginResp.securityEmailEnabled;
    }

    /** binding an email or a passport first shows a hint to upgrade to a passport */
    public boolean isUpgradeHintEnabled() {
        return loginResp != null && loginResp.needGuidePassport;
    }

    /** a failed account request closes the SDK's screen with the game's API logout */
    public boolean isExitOnError() {
        return loginResp != null && loginResp.apiLogout;
    }

    public boolean isClientBindListEnabled() {
        return loginResp != null && loginResp.showAllBoundAccounts;
    }

    public boolean isPassportMode() {
        // Same result as isNtPassport: true only when the configuration's defaultLoginType is 6.
        return isNtPassport();
    }

    public String getPrivacyText() {
        return loginResp == null ? "" : loginResp.privacyText;
    }

    public boolean shouldShowPrivacy() {
        // Any non-zero newPrivacyMode counts, so 1 and 2 both return true.
        return loginResp != null && loginResp.newPrivacyMode != 0;
    }

    public boolean needDeviceRecovery() {
        return loginResp != null && loginResp.needDeviceRecovery;
    }

    /** the start's guest notice (GuestCheck) is only shown before the first device restore of this install */
    public boolean isRecoverySkipped(Activity activity) {
        // Short-circuits: when no device recovery is needed it returns true without building a
        // ServiceFactory; otherwise the answer is the stored session result's dataRestored flag
        // for the current game id.
        return !needDeviceRecovery() || new ServiceFactory(activity, SdkContext.getInstance().getGameId())
                .getSdkConfigService().getSessionResult().dataRestored;
    }

    public boolean isLinkAccountEnabled() {
        return loginResp != null && loginResp.linkAccountEnabled;
    }

    public boolean isLoginTypeAllowed(LoginType type) {
        // Both isLoginTypeAllowed and isLastLoginValid delegate to isLoginTypeEnabled and differ
        // in name only.
        return isLoginTypeEnabled(type);
    }

    public boolean isLastLoginValid(LoginType type) {
        return isLoginTypeEnabled(type);
    }

    public AccountDetail getAccountDetail(String userId) {
        synchronized (this) {
            return accountDetails.get(userId);
        }
    }

    public AccountDetail findAccount(String userId) {
        return getAccountDetail(userId);
    }

    public void putAccountDetail(String userId, AccountDetail detail) {
        saveAccount(userId, detail);
    }

    public void cacheAccountDetail(String userId, AccountDetail detail) {
        saveAccount(userId, detail);
    }

    /** the result of the last login; the session is valid while it holds a token */
    public void saveLoginInfo(LoginInfo info) {
        // Passing null clears both the callback and loggedIn, so isSessionValid turns false.
        setCallback(info);
        loggedIn.set(info != null);
    }

    public String getUserToken() {
        LoginInfo info = getCallback();
        return info == null ? null : info.token;
    }

    /** the extra of the last login's account */
    public String getExtra() {
        LoginInfo info = getCallback();
        return info == null ? null : info.extra;
    }

    public boolean isSessionValid() {
        // Both parts must hold; after saveLoginInfo with a token of "" this still returns false.
        return loggedIn.get() && !TextUtils.isEmpty(getUserToken());
    }

    /** the account of the last login, as a record (null without one) */
    public AccountRecord getAccount() {
        // Builds a new AccountRecord on each call from the stored LoginInfo, turning the numeric
        // id into a string and the login type into its id.
        LoginInfo info = getCallback();
        if (info == null) {
            return null;
        }
        AccountRecord record = new AccountRecord();
        record.accountId = String.valueOf(info.id);
        record.loginType = info.loginType.getId();
        record.account = info.account;
        record.primaryToken = info.token;
        return record;
    }

    public void setBindChanged(boolean changed) {
        bindChanged = changed;
    }

    public void setInherit(boolean inherit) {
        this.inherit = inherit;
    }

    /** migration codes are offered when the config lets the inherit (migrate code) login in */
    public boolean isMigrationEnabled() {
        return isLoginTypeEnabled(LoginType.INHERIT);
    }

    /** the config has the account checked before a migrate code is made */
    public boolean isMigrateCodeRequired() {
        return loginResp != null && loginResp.accountSecurityCheck;
    }

    /** an inherit of this session is still under way (setInherit) */
    public boolean isMigrationPending() {
        return inherit;
    }

    public void setSpwd(String spwd) {
        this.spwd = spwd;
    }

    public boolean isRestoreEnabled() {
        return loginResp != null && loginResp.recoveryAccountList;
    }

    /** an account may be restored through its security email (the restore_account page) */
    public boolean hasRestorableAccount() {
        return loginResp != null && loginResp.securityEmailEnabled;
    }

    public int getRestoreSettings() {
        return loginResp == null ? 0 : loginResp.recoveryAccountCount;
    }

    /** the accounts the restore can bring back (login_config.recovery_account_cnt) */
    public int getBindCount() {
        // Alias of getRestoreSettings: recoveryAccountCount, or 0 without a configuration.
        return getRestoreSettings();
    }

    public boolean isLoginTypeEnabled(LoginType type) {
        // Enabled means listed in the configuration's loginTypes; without a configuration no type
        // is enabled.
        return loginResp != null && loginResp.loginTypes.contains(type);
    }

    public boolean isGuestEnabled() {
        return loginResp != null && loginResp.guestLoginEnabled;
    }

    /** a guest's login ends with the guest warning (GuestCheck) while the config calls the guest fresh */
    public boolean isGuestCheckRequired(Activity activity) {
        // The activity argument is not consulted; the answer equals isFreshGuest.
        return isFreshGuest();
    }

    /** the game guides to the passport (guide_passport_config): email accounts are no longer registered */
    public boolean shouldUpgradeEmailToPassport() {
        return loginResp != null && loginResp.needGuidePassport;
    }

    /**
     * HashMap accepts a null detail, after which getAccountDetail returns null just as for an
     * unknown id.
     */
    public void saveAccount(String userId, AccountDetail detail) {
        synchronized (this) {
            accountDetails.put(userId, detail);
        }
    }

    /** The address of a channel's web pages in the game config (account_type's url), else null. */
    public String getChannelUrl(LoginType type) {
        // Only BindEntry items carry a url, so any other item kind, or no item, yields null.
        BindResponse.BindItemInfo item = loginResp == null ? null : loginResp.getBindItem(type);
        return item instanceof BindResponse.BindEntry ? ((BindResponse.BindEntry) item).url : null;
    }

    public boolean isTwitterAlwaysSupported() {
        BindResponse.BindItemInfo item = loginResp == null ? null : loginResp.getBindItem(LoginType.TWITTER);
        // True only when the TWITTER item is a BindEntry with forceWebview set.
        return item instanceof BindResponse.BindEntry && ((BindResponse.BindEntry) item).forceWebview;
    }

    public boolean isGoogleGames() {
        // Without a configuration this returns true, unlike isGoogleGamesV2 which returns false;
        // with one, the GOOGLE item's gameType must equal "games" exactly, so "games_v2" is false
        // here and true in isGoogleGamesV2.
        if (loginResp == null) {
            return true;
        }
        BindResponse.BindItemInfo info = loginResp.bindItemInfos.get(LoginType.GOOGLE);
        if (info == null || TextUtils.isEmpty(info.gameType)) {
            return false;
        } else {
            return info.gameType.equals("games");
        }
    }

    public boolean isDmmGame(){
        BindResponse response = loginResp;
        if (response == null) {
            return false;
        }
        BindResponse.BindItemInfo info = response.bindItemInfos.get(LoginType.DMM);
        if (info != null) {
            // Logs the DMM item's gameType, then matches "dmm_game" ignoring case, so "DMM_GAME"
            // also returns true.
            OverseaLog.debug("dmm api type:"+info.gameType);
        }else{
            OverseaLog.debug("dmm api type: null");
        }
        return info != null && !TextUtils.isEmpty(info.gameType) && info.gameType.equalsIgnoreCase("dmm_game");
    }
    public boolean isGoogleGamesV2() {
        if (loginResp == null) {
            return false;
        }
        BindResponse.BindItemInfo info = loginResp.bindItemInfos.get(LoginType.GOOGLE);
        if (info == null || TextUtils.isEmpty(info.gameType)) {
            return false;
        } else {
            return info.gameType.equals("games_v2");
        }
    }

    /**
     * Precondition: loginResp is non-null, which both public callers check first. context and url
     * are not consulted; the image comes from the item's IconInfo, or DarkIconInfo when needInvert
     * is set, and only when that info's cache flag is true.
     */
    private Bitmap getBitmap(Context context, String url, boolean needInvert, LoginType type, int width, int height) {
        BindResponse.BindItemInfo item = loginResp.bindItemInfos.get(type);
        if (item == null) {
            return null;

        }
        BindResponse.DarkIconInfo darkIconInfo = item.darkIconInfo;

        if (!needInvert) {
            BindResponse.IconInfo iconInfo = item.iconInfo;
            if (iconInfo == null || !iconInfo.cache) {
                return null;
            }

            return BitmapLoader.getInstance().load(iconInfo.url, width, height);

        } else {

            if (darkIconInfo == null || !darkIconInfo.cache) {
                return null;

            }

        }

        // Reached only on the dark branch with a cached DarkIconInfo.
        return BitmapLoader.getInstance().load(darkIconInfo.url, width, height);

    }

    public Drawable getIconDrawable(Context context, String url, boolean needInvert, LoginType type, int width, int height) {
        BindResponse response = loginResp;
        // The url argument only gates the call by being non-empty; loading also needs
        // supportLoginTypeIcon, a context and a type, and any unmet condition or missing bitmap
        // gives null.
        if (response != null && response.supportLoginTypeIcon && context != null && !TextUtils.isEmpty(url) && type != null) {
            Bitmap bitmap = getBitmap(context, url, needInvert, type, width, height);
            if (bitmap == null) {
                return null;
            }
            return ImageUtils.toDrawable(context, bitmap);
        }
        return null;
    }

    /**
     * Same gates as getIconDrawable, but getBitmapAlt reads the url_alt and cache_alt fields.
     */
    public Drawable getIconDrawableAlt(Context context, String url, boolean needInvert, LoginType type, int width, int height) {
        BindResponse response = loginResp;
        if (response != null && response.supportLoginTypeIcon && context != null && !TextUtils.isEmpty(url) && type != null) {
            Bitmap bitmap = getBitmapAlt(context, url, needInvert, type, width, height);
            if (bitmap == null) {
                return null;
            }
            return ImageUtils.toDrawable(context, bitmap);
        }
        return null;
    }

    public SessionInfo getSession() {
        return session;
    }

    public String getChannel() {
        return channel;
    }

    public TicketStore getTicketStore() {
        return ticketStore;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isLoginFlag() {
        return loginResp != null && loginResp.loginFlag;
    }

    public boolean isBindFlag() {
        return loginResp != null && loginResp.bindFlag;
    }

    public boolean isSetPwdFlag() {
        return loginResp != null && loginResp.setPwdFlag;
    }

    public LoginType getPreferLoginType() {
        // Maps the configuration's numeric preferLoginType through LoginType.fromId; without a
        // configuration the result is UNKNOWN.
        return loginResp == null ? LoginType.UNKNOWN : LoginType.fromId(loginResp.preferLoginType);
    }

    public DialogHandler getHandler() {
        return handler;
    }

    public int getMode() {
        return mode;
    }

    public String getTwitterId() {
        return getBindId(LoginType.TWITTER);
    }

    public String getPnId() {
        return getBindId(LoginType.PN);
    }

    public String getDmmId() {
        return getBindId(LoginType.DMM);
    }

    public String getInheritId() {
        return getBindId(LoginType.INHERIT);
    }

    public String getPlatformName() {
        return loginResp == null ? "" : loginResp.platformTag;
    }

    public boolean isNtPassport(){
        return loginResp == null ? false : loginResp.defaultLoginType==6;
    }

    /**
     * defaultLoginType 1 or 5 counts as guest here; 5 also makes isTourist true.
     */
    public boolean isGuest() {
        if (loginResp == null) {
            return false;
        }
        int loginType = loginResp.defaultLoginType;
        return loginType == 1 || loginType == 5;
    }

    public boolean isTourist() {
        return loginResp == null ? false : loginResp.defaultLoginType == 5;
    }

    public boolean isBoundAccount() {
        // defaultLoginType 2 or 4 counts as bound; 4 is also the value canUseLocalAccount and
        // canUseTrustedAccount require.
        if (loginResp == null) {
            return false;
        }
        int loginType = loginResp.defaultLoginType;
        return loginType == 2 || loginType == 4;
    }

    public ArrayList<String> getMoreBindings() {
        return loginResp == null ? new ArrayList<String>() : loginResp.moreBindings;
    }

    /** the config holds a bound id of the channel (a LoginType id) */
    public boolean isBoundChannel(int id) {
        // True when getBindId for the converted type is neither null nor empty, so a missing
        // configuration or item gives false.
        return !TextUtils.isEmpty(getBindId(LoginType.fromId(id)));
    }

    public String getPassport() {
        return getBindId(LoginType.NT_PASSPORT);
    }

    public boolean isTwitterEnable() {
        return isIconEnable(LoginType.TWITTER);
    }

    public String getToken(String prodcode, LoginType platformType) {
        // While the accounts map is still null getAccount hands back an empty AccountInfo, so the
        // token lookup runs on it; once the map exists an unknown product code returns null here.
        AccountInfo account = getAccount(prodcode);
        if (account == null) {
            return null;
        }
        return account.getToken(platformType);
    }

    public String getPsnId() {
        return getBindId(LoginType.PSN);
    }


    public boolean isShield() {
        if (loginResp == null) {
            return false;
        }
        return loginResp.shield;
    }

    public String getSteamId() {
        return getBindId(LoginType.STEAM);
    }

    public BindResponse.BindItemInfo getLoginItem(LoginType type) {
        return loginResp == null ? null : loginResp.getBindItem(type);
    }

    public boolean isSupportLoginType(LoginType loginType) {
        // UNKNOWN, TOKEN and MORE always count as supported; every other type needs its own item,
        // and a type in the passport family is then decided by the NT_PASSPORT item's enabled flag
        // instead of its own, e.g. an enabled item with NT_PASSPORT disabled gives false.
        if (loginType != LoginType.UNKNOWN && loginType != LoginType.TOKEN
                && loginType != LoginType.MORE)
        {
            if (loginResp == null || loginResp.bindItemInfos == null) {
                return false;
            }
            BindResponse.BindItemInfo itemInfo = loginResp.bindItemInfos.get(loginType);
            if (itemInfo == null) {
                return false;
            }
            BindResponse.BindItemInfo tmp_itemInfo = null;
            if (LoginType.isSamePassport(loginType)) {
                tmp_itemInfo = loginResp.bindItemInfos.get(LoginType.NT_PASSPORT);
                return tmp_itemInfo != null && tmp_itemInfo.enabled;

            }
            return itemInfo.enabled;

        }
        return true;
    }

    public AccountInfo getAccount(String prodcode) {
        synchronized (this) {
            // Null map gives a new empty AccountInfo, but a missing key in an existing map gives
            // null, so callers must handle both.
            if (accounts == null) {
                return new AccountInfo();
            }
            return accounts.get(prodcode);
        }
    }

    public void setAccount(String prodcode, AccountInfo value) {
        synchronized (this) {
            // Creates the map on first use; afterwards the entry for the product code is replaced.
            if (accounts == null) {
                accounts = new HashMap<String, AccountInfo>();
            } else {
                accounts.remove(prodcode);
            }
            accounts.put(prodcode, value);
        }
    }

    /**
     * Afterwards getters fall back to their defaults; the session, the callback, loggedIn and
     * accountDetails are left as they were.
     */
    public void reset() {
        if (accounts == null) {
            accounts = new HashMap<String, AccountInfo>();
        } else {
            accounts.clear();
        }
        CacheUtils.clear();
        pendingVgoods.clear();
        touch();
        isInitialized = false;
        loginResp = null;
    }

    /**
     * Has an empty body; a call only acquires and releases this object's monitor.
     */
    public synchronized void touch() {
    }

    public boolean isFamilyDialog() {
        // Only familyConfig.mode 2 returns true.
        return loginResp == null ? false : loginResp.familyConfig.mode == 2;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getItemIndex(String itemId) {
        // Returns -1 when there is no session, no item index map, or no entry for itemId.
        int index = -1;
        if (session != null && session.itemIndex != null) {
            Integer idx = session.itemIndex.get(itemId);
            if (idx != null) {
                index = idx;
            }
        }
        return index;
    }

    public ArrayList<Item> getItems() {
        // Null without a session, whereas getProducts returns an empty map in that case.
        return(session == null ? null : session.items);
    }

    public HashMap<String, ProductInfo> getProducts() {
        return session == null ? new HashMap<String, ProductInfo>() : session.products;
    }

    public void setSession(SessionInfo session) {
        this.session = session;
    }

    public boolean getRememberUser() {
        // Defaults to remembering the user while no session exists.
        if(session == null)
            return true;
        return session.remember_user;
    }

    public ArrayList<String> getPendingVgoods() {
        synchronized (this) {
            return pendingVgoods;
        }
    }

    public String getProduct() {
        // With a session, the session's current_product is returned and also stored, so a later
        // call with no session returns that value instead of "01012000".
        return session == null? prodcodefollowed:(prodcodefollowed=session.current_product);
    }

    public void setHandler(DialogHandler value) {
        handler = value;
    }

    public void addPending(String pendingReceipt) {

        // Null or empty receipts are dropped before the lock is taken.
        if(TextUtils.isEmpty(pendingReceipt)){
            return;
        }
        synchronized (this) {

            pendingVgoods.add(pendingReceipt);

        }
    }

    public void setMode(int value) {
        mode = value;
    }

    public void setBusy(boolean value) {
        isBusy.set(value);
    }

    public String getLastLoginPlatform() {
        return lastLoginPlatform;
    }

    public void setLastLoginPlatform(String platform) {
        this.lastLoginPlatform = platform;
    }

    public synchronized void setCallback(LoginInfo callback_) {
        callback = callback_;
    }

    public boolean isBusy() {
        return isBusy.get();
    }

    public BindResponse.LimitInfo getLimitInfo() {
        // Without a configuration both limits are reported as false.
        return loginResp == null ? new BindResponse.LimitInfo(false, false) : loginResp.limitInfo;
    }

    public UiConfig.Params getUiParams() {
        // Builds a new Params from the whole response on each call.
        return loginResp == null ? new UiConfig.Params() : new UiConfig.Params(loginResp);
    }

    /**
     * Reads the configuration's ifClientPaysAllowed flag.
     */
    public boolean isServerPaysAllowed() {
        return loginResp != null && loginResp.ifClientPaysAllowed;
    }

    public boolean isChangeAccountEnable() {
        return loginResp == null ? false : loginResp.ifChangeAccountEnable;
    }

    public boolean isAutoLoginNeed() {
        // Returns ChannelUtils.isAutoLoginOff for the channel mode; false without a configuration.
        return loginResp == null ? false : ChannelUtils.isAutoLoginOff(loginResp.channelMode);
    }

    public boolean needReAuth() {
        // No configuration gives true. Otherwise isInitialized is always true here, since
        // setConfig sets it with loginResp and reset clears both, so the result equals
        // ifReAuthAllowed.
        return loginResp == null ? true : (!isInitialized || !loginResp.ifReAuthAllowed ? false : true);
    }

    public String getRealName() {
        return loginResp == null ? "" : loginResp.nickName;
    }

    public boolean isLimited() {
        return loginResp == null ? false : loginResp.ifLimited;
    }

    public int getPlatformId() {
        return (loginResp == null ? 0 : loginResp.userNeteasePlatformId);
    }


    public boolean isLoginEnabled() {
        return loginResp == null ? false : ChannelUtils.isEnabled(loginResp.channelMode);
    }

    public boolean isChannelLimited() {
        return loginResp == null ? false : ChannelUtils.isLimited(loginResp.channelMode);
    }

    public boolean isExtraSwitchOn() {
        return loginResp == null ? false : SwitchUtils.isOn(loginResp.extraSwitch);
    }

    public boolean isStorageNotRequired() {
        // Defaults to true, i.e. storage is treated as not required before a configuration
        // arrives.
        return loginResp == null ? true : loginResp.isStorageNotRequired();
    }

    public boolean isAccountReuseEnabled() {
        return loginResp == null ? false : loginResp.accountReuse.isEnabled();
    }

    public int getAccountReuseMax() {
        // Defaults to a maximum of 5 while no configuration is set.
        return loginResp == null ? 5 : loginResp.accountReuse.getMaxCount();
    }

    public boolean isRealNameVerified() {
        return loginResp == null ? false : loginResp.ifAuthVerified;
    }

    public boolean isFreshGuest() {
        return loginResp == null ? false : loginResp.ifFreshGuest;
    }

    public boolean isInternational() {
        return loginResp == null ? false : loginResp.ifInternational;
    }

    public int getRemainingTime() {
        return loginResp == null ? 0 : loginResp.remainingTime;
    }

    public TreeSet<Integer> getDisplayOrder() {
        return loginResp == null ? new TreeSet<Integer>() : loginResp.displayOrder;
    }

    public ProtocolInfo getProtocolInfo() {
        return loginResp == null ? new ProtocolInfo() : loginResp.protocolInfo;
    }

    public ArrayList<String> getDisplayPlatformLogins() {
        return loginResp == null ? null : loginResp.displayPlatformLogins;
    }

    public ArrayList<LoginType> getLoginTypes() {
        return loginResp == null ? new ArrayList<LoginType>() : loginResp.loginTypes;
    }

    public ArrayList<BindResponse.BindItemInfo> getInteriorItems() {
        return loginResp == null ? new ArrayList<BindResponse.BindItemInfo>() : loginResp.interiorItems;
    }

    public BindResponse.UserInfo getUserInfo() {
        return loginResp == null ? null : loginResp.userInfo;
    }

    public boolean isRegisterByMobile() {
        // Only registerType 1 returns true.
        return loginResp == null ? false : loginResp.registerType == 1;
    }

    /**
     * Same precondition as getBitmap (loginResp non-null, checked by getIconDrawableAlt); reads
     * the url_alt and cache_alt fields of the light or dark icon info.
     */
    private Bitmap getBitmapAlt(Context context, String url, boolean needInvert, LoginType type, int width, int height) {
        BindResponse.BindItemInfo item = loginResp.bindItemInfos.get(type);
        if (item == null) {
            return null;

        }

        if (!needInvert) {

            BindResponse.IconInfo iconInfo_alt = item.iconInfo;

            if (iconInfo_alt == null || !iconInfo_alt.cache_alt) {
                return null;

            }

            return BitmapLoader.getInstance().load(iconInfo_alt.url_alt, width, height);

        }

        BindResponse.DarkIconInfo iconInfo = item.darkIconInfo;

        if (iconInfo == null || !iconInfo.cache_alt) {
            return null;
        }

        return BitmapLoader.getInstance().load(iconInfo.url_alt, width, height);

    }


    /**
     * Null when there is no configuration or no item for the type; otherwise the item's bindId,
     * which may itself be null or empty.
     */
    private String getBindId(LoginType type) {
        if (loginResp == null) {
            return null;
        }

        BindResponse.BindItemInfo info = loginResp.bindItemInfos.get(type);
        if (info == null) {
            return null;
        }

        return info.bindId;
    }
    public boolean isNeedPermissionRequest(Context context) {

        // True when any of these holds: the external storage feature is off, the configuration
        // requires storage, ignoreStoragePermission is set, or WRITE_EXTERNAL_STORAGE is already
        // granted. The configuration is read through SdkContext.getLoginState() rather than this
        // instance.
        return !SdkContext.getFeatures().useExternalStorage() || !SdkContext.getLoginState().isStorageNotRequired() || SdkContext.getConfig().ignoreStoragePermission || CommonUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public boolean shouldRequestStoragePermission(Context context) {
        // True only when the external storage feature is on, the configuration requires storage
        // and WRITE_EXTERNAL_STORAGE is not granted.
        return SdkContext.getFeatures().useExternalStorage() && !SdkContext.getLoginState().isStorageNotRequired() && !CommonUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public boolean isIconVisible() {
        return loginResp == null ? false : !loginResp.iconInvisible;
    }

    public boolean isMidas() {
        return loginResp == null ? false : loginResp.ifEnableMidas;
    }

    public boolean isGameFamilyShow() {
        return loginResp == null ? true : loginResp.isGameFamilyShow;
    }

    /**
     * Returns the info's iconUrl field, which is separate from the url field that the bitmap
     * loaders fetch.
     */
    public String getIconUrl(boolean needInvert, LoginType type) {
        if (type == null || loginResp == null) {
            return null;
        }
        BindResponse.BindItemInfo item = loginResp.bindItemInfos.get(type);
        if (!needInvert) {
            return (item != null && item.iconInfo != null ? item.iconInfo.iconUrl : null);
        } else {
            return (item != null && item.darkIconInfo != null ? item.darkIconInfo.iconUrl : null);
        }

    }

    /**
     * Looks only at the light IconInfo's path; there is no dark variant.
     */
    public String getIconPath(LoginType type) {
        if (type == null) {
            return null;
        }
        BindResponse.BindItemInfo item;
        if (loginResp == null) {
            return null;
        }

        if ((item = loginResp.bindItemInfos.get(type)) == null) {
            return null;

        }
        return  item.iconInfo == null ? null : item.iconInfo.path;

    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000" becomes
     * 0xFFFF0000; an unparseable string is caught and yields null instead of throwing.
     */
    public Integer getIconColor(boolean needInvert, LoginType type) {

        if (type == null || loginResp == null) {
            return null;
        }
        BindResponse.BindItemInfo item = loginResp.bindItemInfos.get(type);
        if (!needInvert) {
            if (item != null && item.iconInfo != null && !TextUtils.isEmpty(item.iconInfo.color)) {
                try {
                    return Color.parseColor(item.iconInfo.color);
                } catch (Exception e) {
                    return null;
                }
            } else
                return null;
        } else {
            if (item != null && item.darkIconInfo != null && !TextUtils.isEmpty(item.darkIconInfo.color)) {
                try {
                    return Color.parseColor(item.darkIconInfo.color);
                } catch (Exception e) {
                    return null;
                }
            } else
                return null;
        }

    }

    /**
     * Needs both a non-empty bindId and icon_enabled on the item.
     */
    public boolean isIconEnable(LoginType type) {
        if (loginResp == null) {
            return false;
        }
        BindResponse.BindItemInfo item = loginResp.bindItemInfos.get(type);

        if (item != null && !TextUtils.isEmpty(item.bindId) && item.icon_enabled ) {
            return true;
        } else {
            return false;
        }
    }

    public void setConfig(BindResponse response) {
        // A null response uninstalls the configuration and marks the state uninitialized; accounts
        // and session are untouched.
        this.loginResp = response;
        isInitialized = response != null;

    }

    public void setCurrentType(LoginType type) {
        this.type = type;

    }

    public LoginType getCurrentType() {
        return type;
    }


    /**
     * Returns "" without a configuration or interior items, and "[]" when every item is skipped.
     */
    public String buildLoginTypesJson(Context ctx) {
        if (loginResp == null || loginResp.interiorItems == null) {
            return "";
        }

        JSONArray ja = new JSONArray();

        // Walks interiorItems in order and writes each kept type's id, e.g. TOKEN, WECHAT without
        // its app, and an enabled type whose getId() is 3 produce "[3]".
        for (int i = 0, len = loginResp.interiorItems.size(); i < len; i++) {
            BindResponse.BindItemInfo item = loginResp.interiorItems.get(i);
            LoginType type = item.type;

            // Types that are never listed in the JSON, whatever their enabled flag.
            if(type == LoginType.MORE||type== LoginType.INHERIT||type==LoginType.QR_CODE
                    ||type== LoginType.GAME_CENTER||type==LoginType.TOKEN||type == LoginType.UNKNOWN)
                continue;

            // WECHAT, TIKTOK and VK are listed only when LoginChannelChecker finds their apps
            // installed.
            if (type == LoginType.WECHAT && !LoginChannelChecker.isWechatInstalled(ctx))
                continue;

            if (LoginType.TIKTOK== type&&!LoginChannelChecker.isTiktokInstalled(ctx))
                continue;

            if (type == LoginType.VK && !LoginChannelChecker.isVkAppInstalled(ctx))
                continue;

            // Disabled items are skipped last, after the type filters.
            if (!item.enabled) continue;

            ja.put(item.type.getId());
        }

        try {
            return ja.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void setScene(LoginScene scene) {
        this.loginScene = scene;

    }

    public ArrayList<String> getPlatformList(LoginType type){
        // Null when there is no configuration, no item map, or no item for the type; otherwise the
        // item's own list.
        if(loginResp==null||loginResp.bindItemInfos==null) return null;
        else if(loginResp.bindItemInfos.get(type)==null) return null;
        else{
            return loginResp.bindItemInfos.get(type).list;
        }
    }

    public ArrayList<BindResponse.BindItemInfo> getItemList() {
        return itemList;
    }

    public void setStatusCode(int status) {
        this.statusCode=status;
    }

    public String getSessionId() {
        return session==null?null:session.sessionId;
    }
    public boolean enableReoperateForMain() {
        // Defaults to true while no session exists.
        return(session==null || session.ifEnableReoperateForMain());
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }
    public String getVersionCode() {
        return version;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public String getUserCenterUrl() {
        return SdkContext.getConfig().userCenterHost + "/user_center/passport_manage";
    }

    /**
     * A null Bundle leaves canAutoLogin as it is; a Bundle without the key sets it to true.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.canAutoLogin.set(savedInstanceState.getBoolean("can_auto_login", true));
    }

    /**
     * Writes under the same key that restoreState reads.
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }

        outState.putBoolean("can_auto_login", this.canAutoLogin.get());
    }

    public boolean isOffline(){
        if(session==null) return false;
        return session.offline;
    }

    public boolean hasAutoRefresh() {
            // Defaults to true while no session exists.
            return session==null?true:session.autoRefresh;
    }

    public void setLoginItemList(List<BindResponse.BindItemInfo> contacts) {
        // Clears first and then copies, so later changes to the caller's list do not reach
        // itemList.
        itemList.clear();
        itemList.addAll(contacts);
    }

    public boolean canUseTrustedAccount(LoginScene scene) {
        if(loginResp==null) return false;
      // Same conditions as canUseLocalAccount plus canBindedAccountReuse: defaultLoginType 4,
      // local login allowed by the SDK config, and a scene that LoginScene.isRestricted rejects
      // gives false.
      return(loginResp.defaultLoginType==4&&loginResp.accountReuse.canBindedAccountReuse()&&SdkContext.getConfig().isLocalLoginAllowed()&&!LoginScene.isRestricted(scene));
    }

    public boolean canUseLocalAccount(LoginScene scene) {
        if(loginResp==null) return false;
        return(loginResp.defaultLoginType==4&&SdkContext.getConfig().isLocalLoginAllowed()&&!LoginScene.isRestricted(scene));
    }

    public BindInfo getBindInfo() {
        // Falls back to a fresh BindInfo while no configuration is set.
        return loginResp==null?new BindInfo():loginResp.bindinfoMap;

    }
}
