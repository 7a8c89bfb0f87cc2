/*
 * Lists each login channel with its numeric id, feature bit, server API path, type name and
 * channel code, and maps ids and channel codes back to constants. Enum constants are process-wide
 * singletons, yet id, serverId, channelCode, pendingIds and sequence are mutable. fromId,
 * fromChannelCode, setId and withSequence change them in place, and every later lookup and
 * predicate sees the change. Ids that match no constant are collected on UNKNOWN's pendingIds so
 * toIds can report them.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public enum LoginType {
    /**
     * 未定义的登录类型
     */
    UNKNOWN(0, 0, "", "unknown", ""),

    /**
     * 迁移码登录
     */
    INHERIT(100, 0, "", "inherit", "migrate_code"),

    /**
     * 扫码登录
     */
    QR_CODE(40, 0, "", "qrcode", "qrcode"),

    /**
     * 游客登录
     */
    GUEST(1, 0, "/api/users/login/guest", "guest", "guest"),
    /**
     * Apple GameCenter 登录
     */
    GAME_CENTER(2, 0, "", "game_center", "gamecenter"),

    /**
     * 微信登录
     */
    WECHAT(14, 0x400, "/api/users/login/v2/wechat", "wechat", "wechat"),
    /**
     * 华为登录
     */
    HUAWEI(18, 0x1000, "/api/users/login/v2/huawei", "huawei", "huawei"),
    /**
     * Nintendo登录
     */
    NINTENDO(13, 0x200, "/api/users/login/v2/login_code/get_info", "nintendo", "nintendo"),
    /**
     * PSN登录
     */
    PSN(11, 0x100, "", "psn", "psn"),
    /**
     * DMM登录
     */
    DMM(6, 0x8, "/api/users/login/v2/dmm", "dmm", "dmm"),
    /**
     * Amazon登录
     */
    AMAZON(8, 0x20, "/api/users/login/v2/amazon", "amazon", "amazon"),
    /**
     * Steam登录
     */
    STEAM(7, 0x10, "", "steam", "steam"),
    /**
     * LINE登录
     */
    LINE(9, 0x40, "/api/users/login/v2/line", "line", "line"),
    /**
     * LINE游戏登录
     */
    LINE_GAME(10, 0x80, "/api/users/login/v2/line_v1", "linegame", "line_v1"),
    /**
     * Twitter登录
     */
    TWITTER(5, 0x4, "/api/users/login/v2/twitter", "twitter", "twitter"),
    /**
     * FB登录
     */
    FACEBOOK(4, 0x2, "/api/users/login/v2/facebook", "facebook", "facebook"),
    /**
     * VK登录
     */
    VK(17, 0x800, "/api/users/login/v2/vk", "vk", "vk"),
    /**
     * KAKAO登录
     */
    KAKAO(19, 0x2000, "/api/users/login/v2/kakao", "kakao", "kakao"),
    /**
     * NAVER登录
     */
    NAVER(20, 0x4000, "/api/users/login/v2/naver", "naver", "naver"),
    /**
     * Google帐号登录
     */
    GOOGLE(3, 0x1, "/api/users/login/v2/google", "google", "google"),
    /**
     * TikTok登录
     */
    TIKTOK(23, 0x10000, "/api/users/login/v2/tiktok", "tiktok", "tiktok"),
    /**
     * 邮箱登入
     */
    NT_EMAIL(22, 0x20000, "/api/users/login/v2/email/login", "email", "nt_email"),
    /**sign in with apple*/
    SIGN_IN_WITH_APPLE(16, 0x40000, "/api/users/login/v2/login_code/get_info", "apple", "apple"),
    /**discord登录*/
    DISCORD(24, 0x80000, "/api/users/login/v2/login_code/get_info", "discord", "discord"),
    /**Epic Games登录*/
    EPIC(26, 0, "/api/users/login/v2/login_code/get_info", "epic", "epic"),
    /**xbox登录*/
    XBOX(27, 0, "/api/users/login/v2/login_code/get_info", "xbox", "xbox"),
    /**player notify登录*/
    PN(30, 0, "/api/users/login/v2/pn/migrate_account", "pn", "pn"),
    /**
     * NT通行证登录
     */
    NT_PASSPORT(25, 0x100000, "/api/users/login/v2/nt_passport/auth", "passport", "nt_passport"),
    /**
     * 龙艺通行证登录
     */
    LONGYI_PASSPORT(29, 0x100000, "/api/users/login/v2/nt_passport/auth", "passport", "ly_passport"),
    /**
     * 恩艺通行证登录
     */
    ENYI_PASSPORT(28, 0x100000, "/api/users/login/v2/nt_passport/auth", "passport", "enyi_passport"),
    /**
     * NT通行证网页登录
     */
    NT_PASSPORT_WEB(995, 0, "/api/users/login/v2/nt_passport/page/redirect", "passport", ""),
    /**
     * NT通行证绑定邮箱
     */
    NT_PASSPORT_UPDATE(996, 0, "/api/users/login/v2/nt_passport/bind_email/redirect", "passport", ""),
    /**
     * NT通行证代理绑定
     */
    NT_PASSPORT_PROXY_BIND(1000, 0, "/api/users/login/v2/nt_passport/page/redirect", "passport", ""),
    /**
     * 更多登录方式
     */
    MORE(999, 0, "", "more", ""),

    TOKEN(998, 0, "/api/users/login/v2/sdk_token", "token", ""),
    /**
     * 快速登录
     */
    QUICK_LOGIN(997, 0, "", "", ""),

    /**
     * Shares id 3 with GOOGLE; GOOGLE is declared earlier, so fromId(3) returns GOOGLE.
     */
    LINK_RESTORE_ACCOUNT_PGS(3, 0, "/api/users/login/v2/user_link_account/restore", "google", "")
    ;

    int id;
    /**
     * Starts equal to the constructor id; only fromChannelCode changes it, and setId leaves it
     * alone.
     */
    int serverId;
    /**
     * Bit mask tested by hasFlags, where 0 means the constant never passes a flag test; the three
     * passport variants share 0x100000.
     */
    int featureFlags;
    public final String apiPath;
    String typeName;
    String channelCode;
    /**
     * Only UNKNOWN fills this: setId records each unmatched id once.
     */
    ArrayList<Integer> pendingIds;
    private int sequence = 0;

    LoginType(int id, int featureFlags, String path, String name, String channelCode) {
        this.id = id;
        serverId = id;
        this.featureFlags = featureFlags;
        apiPath = path;
        typeName = name;
        this.channelCode = channelCode;
        pendingIds = new ArrayList<>();
    }

    public static LoginType fromId(int id) {
        LoginType type = UNKNOWN;
        // Ids 29 and 28 resolve to NT_PASSPORT only when fromChannelCode has already rewritten its
        // id to that value, and otherwise to LONGYI_PASSPORT or ENYI_PASSPORT. For example, with
        // NT_PASSPORT still at 25, fromId(29) returns LONGYI_PASSPORT. These branches return
        // without calling setId.
        if(29 == id){
            type = NT_PASSPORT;
            if(id != type.id){
                type = LONGYI_PASSPORT;
            }
            return type;
        }else if(28 == id){
            type = NT_PASSPORT;
            if(id != type.id){
                type = ENYI_PASSPORT;
            }
            return type;
        }
        // Other ids take the first constant in declaration order whose current id matches, so
        // duplicates resolve to the earlier constant; an unmatched id such as 50 falls back to
        // UNKNOWN.
        for (LoginType value : LoginType.values()) {
            if (value.getId() == id) {
                type = value;
                break;
            }
        }
        OverseaLog.debug("convert:" + type.name());
        // Writes the requested id back into the found constant; for UNKNOWN this sets its id to
        // the unmatched value and adds that value to pendingIds, so calling fromId(50) twice
        // leaves pendingIds as [50].
        type.setId(id);


        return type;
    }

    /**
     * 特殊登录类型。
     *
     * @return boolean 是否为特殊登录类型
     */
    public static boolean isSpecial(LoginType type) {
        // isAccountLogin also rejects these three.
        return type == STEAM || type == NT_PASSPORT_WEB || type == INHERIT;
    }

    public int getServerId() {
        return serverId;
    }

    public String getTypeName() {
        return typeName;
    }

    public ArrayList<Integer> getPendingIds() {
        return pendingIds;
    }

    public boolean isNtEmail() {
        return this == NT_EMAIL;
    }

    public boolean isEnyiPassport() {
        // Tests NT_PASSPORT's channel code whatever constant it is called on, so every constant
        // gives the same answer, and it becomes true after fromChannelCode("enyi_passport") has
        // rewritten NT_PASSPORT; isLongyiPassport works the same way for ly_passport.
        return "enyi_passport".equals(NT_PASSPORT.channelCode);
    }

    public boolean isLongyiPassport() {
        return "ly_passport".equals(NT_PASSPORT.channelCode);
    }

    public boolean isPassport() {
        // True for the six constants with type name passport: NT_PASSPORT, LONGYI_PASSPORT,
        // ENYI_PASSPORT, NT_PASSPORT_WEB, NT_PASSPORT_UPDATE and NT_PASSPORT_PROXY_BIND.
        return this == NT_PASSPORT || this.typeName.equals(NT_PASSPORT.typeName);
    }

    public boolean isStandard() {
        // Excludes QUICK_LOGIN, MORE, INHERIT, QR_CODE, TOKEN and UNKNOWN; isDirectBind builds on
        // this and also drops GUEST.
        return this != QUICK_LOGIN && this != MORE && this != INHERIT && this != QR_CODE && this != TOKEN && this != UNKNOWN;
    }

    /** a channel an account can be bound to: the bind page starts its bind at once when asked for it */
    public boolean isDirectBind() {
        return isStandard() && this != GUEST;
    }

    public boolean isNonAccount() {
        // Unlike isStandard's exclusions, this set leaves out UNKNOWN, so UNKNOWN is neither
        // standard nor non-account.
        return this == TOKEN || this == QUICK_LOGIN || this == MORE || this == INHERIT || this == QR_CODE;
    }

    public int getId() {
        return id;
    }

    public boolean hasFlags(int flags) {
        // Every bit of featureFlags must be set in flags: GOOGLE (0x1) and FACEBOOK (0x2) both
        // match 0x3, and a constant with mask 0 never matches.
        return featureFlags != 0 && (flags & featureFlags) == featureFlags;
    }

    public int getSequence() { return sequence; }

    public void setId(int id) {
        this.id = id;
        if (this == UNKNOWN) {
            boolean pending = false;
            for (int i = 0; i < pendingIds.size(); i++) {
                // The linear scan keeps pendingIds free of duplicates.
                if (pendingIds.get(i) == id) {
                    pending = true;
                }
            }
            if (!pending) {
                pendingIds.add(id);
            }
        }
    }

    public static boolean isAccountLogin(LoginType type) {
        // Accepts null and returns false for it; true only for constants outside isStandard's
        // exclusions that are also neither GUEST nor special, so STEAM and NT_PASSPORT_WEB give
        // false.
        return type != null &&
                type != GUEST
                && type != QUICK_LOGIN
                && type != MORE
                && type != INHERIT
                && type != QR_CODE
                && type != TOKEN
                && type != UNKNOWN
                && !LoginType.isSpecial(type);
    }

    public LoginType withSequence(int sequence) {
        // Stores the sequence on the shared constant and returns it, so the last value set is what
        // every holder of this constant reads.
        this.sequence = sequence;
        return this;
    }

    public static LoginType fromChannelCode(String channelCode) {
        LoginType type = UNKNOWN;
        for (LoginType value : LoginType.values()) {
            // Codes are compared exactly: an empty code matches UNKNOWN first, and null matches
            // nothing and returns UNKNOWN.
            if (value.channelCode.equals(channelCode)) {
                type = value;
                break;
            }
            else if("ly_passport".equals(channelCode)){
                type = NT_PASSPORT;
                type.setId(29);
                // The rewrite persists: afterwards NT_PASSPORT reports server id 29, fromId(29)
                // returns it, and isLongyiPassport turns true.
                type.serverId = 29;
                type.channelCode = channelCode;
                break;
            }else if("enyi_passport".equals(channelCode)){
                type = NT_PASSPORT;
                type.setId(28);
                type.serverId = 28;
                type.channelCode = channelCode;
                break;
            }
        }
        return type;
    }

    public static int[] toIds(ArrayList<LoginType> list) {
        // Null or empty input gives an empty array, never null.
        if (list == null || list.isEmpty()) {
            return new int[0];
        }

        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (LoginType type : list) {
            // UNKNOWN contributes every id collected by setId instead of its own; with pendingIds
            // [50, 51], the list [GOOGLE, UNKNOWN] gives [3, 50, 51].
            if (type == UNKNOWN) {
                ids.addAll(type.getPendingIds());
            } else {
                ids.add(type.getId());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public void clearPendingIds() {
        pendingIds.clear();
    }

    public static boolean isSamePassport(LoginType loginType){
        // Same test as isPassport in static form; loginType must not be null.
        return NT_PASSPORT == loginType || loginType.typeName.equals(NT_PASSPORT.typeName);
    }
}
