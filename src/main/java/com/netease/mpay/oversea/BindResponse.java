/*
 * Holds the game's configuration and the current account's channel bindings as plain public
 * fields, each starting at a default. addEntry puts a channel into both the ordered accounts list
 * and the per-type bindItemInfos map. normalize then sorts accounts by priority and rebuilds
 * interiorItems and loginTypes from it, so it must run after all entries are added. apply persists
 * the first server domain, while getBindItem and isStorageNotRequired read the stored state.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * 游戏配置 (/api/games/config) 与账号绑定信息
 */
public class BindResponse extends BaseData {
    public int version;
    public boolean debugMode;
    /**
     * Starts true, unlike debugMode and apiLogout.
     */
    public boolean verifyStatus = true;
    public boolean apiLogout;
    public String region = "";
    public int loginStyle = 1;
    public int singleLoginType;
    public LoginConfig2 loginConfig2 = new LoginConfig2();
    public int loginPageStyle = 1;
    public int historyPageStyle;
    /**
     * Starts at 1; isStorageNotRequired reports true only for 0.
     */
    public int persistence = 1;
    public String filePickerUploadUrl;
    public boolean forceBindEmailEnabled;
    public boolean platformCross = true;
    public boolean needGuidePassport;
    public ChannelAutoLogin channelAutoLogin = new ChannelAutoLogin();
    public boolean linkAccountEnabled;
    public boolean securityEmailEnabled;
    public int securityEmailRestoreType = 1;
    public boolean guestLoginEnabled;
    public String hydraApiKey = "";
    public String hydraHost = "";
    public boolean hydraEnabled;
    public boolean bcSession;
    public boolean showAllBoundAccounts;
    public String privacyText = "";
    public int newPrivacyMode;
    public boolean needDeviceRecovery;
    public boolean recoveryAccountList;
    public int recoveryAccountCount;
    public boolean passportProxy;
    /**
     * tips, qrcodeConfig, minorV2Config and userInfo start as null, unlike the other nested
     * configs, so readers must check them before use.
     */
    public BindTips tips;
    public AccountState minorConfig = new AccountState();
    public DeviceBlockConfig minorV2Config;
    public boolean accountSecurityCheck;
    public boolean unbindEnabled;
    public ServerList serverList = new ServerList();
    public ArrayList<String> jsbridgeWhitelist = new ArrayList<String>();
    public ArrayList<String> urlSchemeWhitelist = new ArrayList<String>();
    /**
     * QuickLoginConfig and LimitInfo start with both flags false and have final fields, so
     * changing either means replacing the whole object.
     */
    public QuickLoginConfig quickLogin = new QuickLoginConfig(false, false);
    public QrCodeConfig qrcodeConfig;
    /**
     * Final list filled only through addEntry; normalize reorders it in place.
     */
    public final ArrayList<BindEntry> accounts = new ArrayList<BindEntry>();

    // the login state of the current account (LoginState reads these)
    public HashMap<LoginType, BindItemInfo> bindItemInfos = new HashMap<LoginType, BindItemInfo>();
    /**
     * Rebuilt by normalize: the types of enabled entries, in priority order.
     */
    public ArrayList<LoginType> loginTypes = new ArrayList<LoginType>();
    /**
     * Rebuilt by normalize: every entry, enabled or not, in priority order.
     */
    public ArrayList<BindItemInfo> interiorItems = new ArrayList<BindItemInfo>();
    public boolean supportLoginTypeIcon;
    public boolean loginFlag;
    public boolean bindFlag;
    public boolean setPwdFlag;
    public int preferLoginType;
    public String platformTag = "";
    public int defaultLoginType;
    public ArrayList<String> moreBindings = new ArrayList<String>();
    public boolean shield;
    public FamilyConfig familyConfig = new FamilyConfig();
    public LimitInfo limitInfo = new LimitInfo(false, false);
    public boolean ifClientPaysAllowed;
    public boolean ifChangeAccountEnable;
    public int channelMode;
    public boolean ifReAuthAllowed;
    public String nickName = "";
    public boolean ifLimited;
    public int userNeteasePlatformId;
    public int extraSwitch;
    public AccountReuse accountReuse = new AccountReuse();
    public boolean ifAuthVerified;
    public boolean ifFreshGuest;
    public boolean ifInternational;
    public int remainingTime;
    /**
     * A TreeSet keeps these values sorted ascending and drops duplicates.
     */
    public TreeSet<Integer> displayOrder = new TreeSet<Integer>();
    public ProtocolInfo protocolInfo = new ProtocolInfo();
    public ArrayList<String> displayPlatformLogins = new ArrayList<String>();
    public UserInfo userInfo;
    public int registerType;
    public boolean iconInvisible;
    public boolean ifEnableMidas;
    public boolean isGameFamilyShow = true;
    public BindInfo bindinfoMap = new BindInfo();

    /**
     * Appends to accounts and maps the type to the entry. Adding a type twice keeps both entries
     * in the list but only the later one in the map, and neither derived list changes until
     * normalize runs.
     */
    public void addEntry(LoginType type, BindEntry entry) {
        accounts.add(entry);
        bindItemInfos.put(type, entry);
    }

    /** keeps the first server domain as the host of the next start */
    public void apply(Context context, String gameId) {
        // With no domains, nothing is saved.
        if (!serverList.domains.isEmpty()) {
            new HostService(context, gameId).save(serverList.domains.get(0));
        }
    }

    public BindItemInfo getBindItem(LoginType type) {
        // Returns null for a type that was never added.
        return bindItemInfos.get(type);
    }

    public boolean isStorageNotRequired() {
        return persistence == 0;
    }

    /** orders the channels by priority; the enabled ones are the login types */
    public void normalize() {
        Collections.sort(accounts, new Comparator<BindEntry>() {
            @Override
            public int compare(BindEntry a, BindEntry b) {
                // b minus a sorts by descending priority, so priorities 1, 5, 3 become 5, 3, 1;
                // Collections.sort is stable, so equal priorities keep their insertion order.
                return b.priority - a.priority;
            }
        });
        // Clearing first lets normalize run again without duplicating entries.
        interiorItems.clear();
        loginTypes.clear();
        for (BindEntry entry : accounts) {
            interiorItems.add(entry);
            if (entry.enabled) {
                loginTypes.add(entry.type);
            }
        }
    }

    /**
     * Per-channel binding fields shared by BindEntry; type starts as UNKNOWN and icon_enabled as
     * true.
     */
    public static class BindItemInfo {
        public LoginType type = LoginType.UNKNOWN;
        public boolean enabled;
        public String gameType;
        public String bindId;
        public boolean icon_enabled = true;
        public IconInfo iconInfo;
        public DarkIconInfo darkIconInfo;
        public ArrayList<String> list = new ArrayList<String>();
    }

    public static class IconInfo {
        public boolean cache;
        public boolean cache_alt;
        public String url;
        public String url_alt;
        public String iconUrl;
        public String color;
        public String path;
    }

    public static class DarkIconInfo extends IconInfo {
    }

    /**
     * A channel as configured for this game, with final display and ordering data; the inherited
     * type, enabled flag and gameType are set by the constructor.
     */
    public static class BindEntry extends BindItemInfo {
        public final String url;
        public final BindIcon icon;
        public final ChannelIcon channelIcon;
        public final boolean banRegister;
        public final boolean forceWebview;
        public final int priority;
        public final int loginPriority;
        public final SlotPair links;
        public final int source;
        public final ArrayList<String> permissions = new ArrayList<String>();

        public BindEntry(LoginType type, boolean enabled, String url, BindIcon icon, ChannelIcon channelIcon,
                         boolean banRegister, boolean forceWebview, String apiType, int priority,
                         int loginPriority, SlotPair links, int allowBindMode) {
            this.type = type;
            this.enabled = enabled;
            this.url = url;
            this.icon = icon;
            this.channelIcon = channelIcon;
            this.banRegister = banRegister;
            this.forceWebview = forceWebview;
            // apiType is kept in the inherited gameType field, and allowBindMode in source.
            this.gameType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
            this.links = links;
            this.source = allowBindMode;
        }

        /**
         * Appends without checking, so a permission added twice is listed twice.
         */
        public void addPermission(String permission) {
            permissions.add(permission);
        }
    }

    /**
     * Has the same fields as ChannelIcon plus bindText.
     */
    public static class BindIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String bindText;
        public final String small;

        public BindIcon(String background, String color, String text, String bindText, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.small = small;
        }
    }

    public static class ChannelIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String small;

        public ChannelIcon(String background, String color, String text, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.small = small;
        }
    }

    public static class BindTips {
        public final String text;
        public final String switchAccount;
        public final String loadUserConfirm;
        public final String switchOther;
        public final String switchRecent;

        public BindTips(String text, String switchAccount, String loadUserConfirm, String switchOther, String switchRecent) {
            this.text = text;
            this.switchAccount = switchAccount;
            this.loadUserConfirm = loadUserConfirm;
            this.switchOther = switchOther;
            this.switchRecent = switchRecent;
        }
    }

    public static class ChannelAutoLogin {
        /**
         * Defaults to a countdown of 5 and a visible close button until the setters change them.
         */
        public int countdown = 5;
        public boolean showCloseButton = true;

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public void setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
        }
    }

    /**
     * domains starts empty; apply reads only its first element.
     */
    public static class ServerList {
        public long expire;
        public String version;
        public final ArrayList<String> domains = new ArrayList<String>();
    }

    public static class QuickLoginConfig {
        public final boolean enabled;
        public final boolean showRole;

        public QuickLoginConfig(boolean enabled, boolean showRole) {
            this.enabled = enabled;
            this.showRole = showRole;
        }
    }

    public static class LimitInfo {
        public final boolean limited;
        public final boolean notified;

        public LimitInfo(boolean limited, boolean notified) {
            this.limited = limited;
            this.notified = notified;
        }
    }

    public static class FamilyConfig {
        public int mode;
    }

    public static class AccountReuse {
        public boolean enabled;
        public int maxCount = 5;

        /**
         * isEnabled and canBindedAccountReuse both report the same enabled flag; maxCount defaults
         * to 5.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public boolean canBindedAccountReuse() {
            return enabled;
        }
    }

    public static class UserInfo {
    }
}
