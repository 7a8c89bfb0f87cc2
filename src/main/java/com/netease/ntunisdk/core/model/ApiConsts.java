/*
 * Groups fixed integer codes and string keys under nested classes: login styles, an app mode
 * turned into a string, channel home styles with a size check, and two long lists of string keys,
 * ApiArgs and ApiResults. None of them hold state. Every field is a compile-time constant, so Java
 * inlines the value into callers, and those callers keep the old value until they are recompiled.
 * The whole class is marked deprecated, so uses from other classes raise deprecation warnings at
 * compile time.
 */
package com.netease.ntunisdk.core.model;

@Deprecated
public class ApiConsts {
    /**
     * Two login style codes, 1 and 2; nothing here validates an integer against them, so any other
     * value simply matches neither.
     */
    public static class LoginStyle {
        public static final int LOGIN_DEFAULT = 1;
        public static final int LOGIN_CHANNEL = 2;                  // 渠道直接登录
    }

    /**
     * Maps a debug flag onto an integer mode: 0 for release and 1 for debug.
     */
    public static class AppMode {
        public static final int RELEASE = 0;
        public static final int DEBUG = 1;

        /**
         * Builds the mode as a decimal string by concatenating it with an empty string, so
         * get(true) returns "1" and get(false) returns "0", never null.
         */
        public static String get(boolean debug) {
            return debug ? ("" + DEBUG) : ("" + RELEASE);
        }
    }


    /**
     * 渠道主页样式
     */
    public static class ChannelHomeStyle {
        /**
         * 渠道主页大尺寸
         */
        public static final int HOME_STYLE_LARGE = 2;

        /**
         * 渠道主页默认样式
         */
        public static final int HOME_STYLE_NORMAL = 1;


        /**
         * Only the exact value 2 counts as large; 1, 0 or any unknown style returns false, the
         * same answer as for HOME_STYLE_NORMAL.
         */
        public static boolean isLargeStyle(int style) {
            return style == HOME_STYLE_LARGE;
        }
    }

    /**
     * Declared as a non-static inner class, yet each member is a static final String constant,
     * which Java allows, so ApiConsts.ApiArgs.LOGIN can be read without any ApiConsts instance.
     * The value, not the constant name, is the literal key: changing a value changes the key every
     * caller uses, while renaming a constant does not.
     */
    public final class ApiArgs {
        public static final String API_BIND = "api_bind";
        public static final String BIND_USER = "bind_user";

        public static final String LOGIN = "login";
        public static final String TOKEN = "token";
        /**
         * The value is the bare "type", the same string as ApiResults.TYPE.
         */
        public static final String LOGIN_TYPE = "type";
        public static final String ACCOUNT = "account";
        /**
         * The key is spelled "passwd", not "password"; any code that matches keys by value must
         * use this spelling.
         */
        public static final String PASSWORD = "passwd";
        public static final String REFRESH = "refresh";
        public static final String CP = "cp";
        public static final String DEVICE_TYPE = "device_type";
        /**
         * The value is "uuid", which differs from DEVICE_ID's "device_id" below, so these are two
         * separate keys.
         */
        public static final String DEVICE_UUID = "uuid";
        public static final String ID_NUM = "id_num";
        public static final String ID_TOKEN = "id_token";
        /**
         * The value is "realname" with no underscore, and ApiResults.REALNAME_TYPE uses the same
         * spelling.
         */
        public static final String REAL_NAME = "realname";
        public static final String ACCESS_TOKEN = "access_token";
        /**
         * This holds the same "code" string as ApiResults.CODE, which is a different key from
         * ERROR_CODE's "error_code".
         */
        public static final String CODE = "code";
        public static final String GAME_ID = "game_id";
        public static final String CV = "cv";
        public static final String USER_ID = "user_id";
        public static final String APP_CHANNEL = "app_channel";
        public static final String DEBUG_MODE = "debug_mode";
        public static final String DMM_TOKEN = "dmm_token";
        public static final String SWITCH_ACCOUNT = "switch_account";
        public static final String AUTH_CODE = "auth_code";
        public static final String VERSION = "version";
        /**
         * Holds the short key "lang".
         */
        public static final String SDK_LANGUAGE = "lang";
        public static final String LINE_VER = "line_ver";
        public static final String LINE_GAME_VER = "line_game_ver";
        /**
         * The value is "login_bind", not a string derived from the constant name.
         */
        public static final String CHANNEL_LOGIN = "login_bind";
        public static final String BIND_USER_ID = "bind_user_id";
        public static final String CURRENCY = "currency";

        public static final String BIND_USER_TOKEN = "bind_user_token";
        /**
         * The value is "openid", with no underscore.
         */
        public static final String OPEN_ID= "openid";

        public static final String AUTO_LOGIN = "auto_login";
        public static final String MOBILE_NUM = "mobile_num";
        public static final String COUNTRY_CODE = "country_code";
        public static final String VERIFY_CODE = "verify_code";
        public static final String UID = "uid";



        public static final String GV_ID = "gv_id";

        public static final String ACCOUNT_TOKEN = "account_token";
        public static final String ACCOUNT_TYPE = "account_type";
        /**
         * Has the same value as ApiResults.QUICK_LOGIN_ENABLE, so either constant yields
         * "quick_login_enable".
         */
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";
        public static final String GOODS_ID = "goods_id";
        public static final String GOODS_NAME = "goods_name";
        public static final String GOODS_COUNT = "goods_count";
        public static final String PRICE = "price";
        public static final String PAY_METHOD = "pay_method";
        public static final String ORDERS = "orders";
        public static final String GAME_ORDER_ID = "game_order_id";
        public static final String DEVICE_ID = "device_id";
        public static final String QUERY = "query";
        public static final String TIME_ZONE = "time_zone";
        public static final String ROLE_ID = "role_id";
        public static final String GV = "gv";
        public static final String ROLE_INFO = "role_info";

        /**
         * Holds the same "login_code" value as ApiResults.LOGIN_CODE, so the two are
         * interchangeable as strings.
         */
        public static final String LOGIN_CODE = "login_code";
        public static final String DEVICE_BRAND = "device_brand";
        public static final String DEVICE_MODEL = "device_model";
        public static final String SYSTEM_VERSION = "system_version";
        public static final String SYSTEM_NAME = "system_name";

        public static final String GAME_ORDER_INFO = "game_order_info";

        public static final String MCOUNT_TRANSACTION_ID = "mcount_transaction_id";
        public static final String MCOUNT_APP_KEY = "mcount_app_key";
        public static final String DEVICE_NAME = "device_name";

        public static final String EMAIL = "email";
        public static final String SCENE = "scene";

        public static final String TIME_OFFSET = "time_offset";

        public static final String ORIGIN_USER_ID = "origin_user_id";
        public static final String SUPPORT_ACCOUNT_TYPES = "support_account_types";

        public static final String AUTH_CREDENTIAL = "auth_credential";
        /**
         * Repeated with an identical value in ApiResults, so both classes agree on
         * "country_codes_hash".
         */
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";

        public static final String WRITABLE = "writable";


        public static final String OP_TYPE = "op_type";
        public static final String CONSENT_URL = "consent_url";
        public static final String UN = "un";
        public static final String CI = "ci";
        public static final String ISO_CODE = "iso_code";
        public static final String ID_REGION = "id_region";
        public static final String BIRTHDAY = "birthday";

        public static final String ERROR_CODE = "error_code";

    }

    /**
     * Static nested, unlike ApiArgs, and it holds only string keys. Several of its values repeat
     * ones in ApiArgs, such as "code", "token", "account", "user_id" and "version", so constants
     * from either class compare equal by value.
     */
    public static final class ApiResults {
        /**
         * A lower-case field; NAME further down holds the same "name" string, so both refer to one
         * key.
         */
        public static final String name = "name";
        public static final String ENABLE = "enable";

        public static final String REDIRECT_URL = "redirect_url";
        public static final String CODE = "code";
        public static final String ID = "id";
        public static final String ACCOUNT = "account";
        public static final String LOGIN_CODE = "login_code";
        public static final String ICON_URL = "icon_url";
        public static final String INTRO_URL = "intro_url";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String SDK_TOKEN = "sdk_token";
        public static final String GUEST = "guest";
        public static final String USER = "user";
        public static final String BACKGROUND = "background";
        public static final String GAME_CONFIG = "game_config";
        public static final String CHANNEL_ICON = "channel_icon";
        public static final String USER_CENTER = "user_center";
        /**
         * This is "quick_login", which is a different key from QUICK_LOGIN_ENABLE's
         * "quick_login_enable".
         */
        public static final String QUICK_LOGIN = "quick_login";
        public static final String ICON_PRESSED = "icon_pressed";
        public static final String ICON = "icon";
        /**
         * The value is just "small", not "icon_small".
         */
        public static final String ICON_SMALL = "small";
        public static final String ICON_DISABLED = "icon_disabled";

        public static final String RULES_DETAIL = "rules_detail";
        public static final String AGREEMENT = "agreement";
        public static final String ALLOW_OVERSEA = "agreement";
        public static final String UNABLE_PROMPT= "unable_prompt";

        public static final String AGE_TIPS = "age_tips";
        public static final String AGE_STATUS = "age_status";
        public static final String AGE_LEVEL = "age_level";

        public static final String TOKEN = "token";
        public static final String NICKNAME = "nickname";
        public static final String MOBILE = "mobile";

        public static final String OPEN_METHOD = "open_method";
        public static final String SHOW_HOST = "show_host";
        public static final String SERVER_LIST = "server_list";
        public static final String GOOGLE = "google";
        public static final String WECHAT = "wechat";
        public static final String LINE = "line";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String QQ = "qq";
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";

        public static final String URL = "url";
        public static final String HELP_URL = "help_url";

        public static final String LOGIN_STYLE = "login_style";
        public static final String MSG = "msg";
        public static final String DEBUG_MODE = "debug_mode";
        public static final String PRIORITY = "priority";
        public static final String SWITCH_RECENT_ACCOUNTS = "switch_recent_accounts";
        public static final String SWITCH_OTHER_ACCOUNTS = "switch_other_accounts";
        public static final String NOTIFY_GUEST_BIND = "notify_guest_bind";
        public static final String BIND_TEXT = "bind_text";

        public static final String TYPE = "type";
        public static final String GUIDE_TEXT = "guide_text";

        public static final String PERSISTENCE = "persistence";


        public static final String HOST = "host";
        public static final String DOMAINS = "domains";
        public static final String LOGIN_PAGE_STYLE = "login_page_style";
        public static final String PERMISSIONS = "permissions";

        public static final String COLOR = "color";
        public static final String CONFIRM_MESSAGE = "confirm_message";
        public static final String KEY = "key";
        public static final String COUNTRY_CODES = "country_codes";
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";
        public static final String NEEDED = "needed";
        public static final String SECURITY_EMAIL = "security_email";
        public static final String REALNAME_TYPE = "realname_type";
        public static final String BIND_USER_DESCRIPTION = "bind_user_description";


        public static final String API_LOGOUT = "api_logout";
        public static final String DEVICE = "device";
        public static final String SWITCH_ACCOUNT_DESCRIPTION = "switch_account_description";
        public static final String ENTRANCE = "entrance";
        public static final String STATUS = "status";

        public static final String FORCE_SHOW = "force_show";
        public static final String API_TYPE = "api_type";
        public static final String LOAD_USER_CONFIRM = "load_user_confirm";
        public static final String VERIFY_STATUS = "verify_status";
        public static final String VERIFY_URL = "verify_url";

        public static final String ALERT_MSG = "alert_msg";
        public static final String ALERT_TYPE = "alert_type";

        /**
         * The key is written "urlscheme_whitelist", with no underscore between url and scheme.
         */
        public static final String URL_SCHEME_WHITELIST = "urlscheme_whitelist";

        public static final String BOUND_ACCOUNTS = "bound_accounts";

        public static final String BOUND_ACCOUNT_IDS = "bound_account_ids";

        public static final String BOUND_ACCOUNT_TYPES = "bound_account_types";
        public static final String LOGIN = "login";
        public static final String JSBRIDGE_WHITELIST = "jsbridge_whitelist";

        public static final String OWNERSHIP_CONFIRM = "ownership_confirm";
        public static final String IDS = "ids";
        public static final String UNBIND_ACCOUNT = "unbind_account";
        public static final String MIGRATE_CODE= "migrate_code";

        public static final String EXPIRE= "expire";
        public static final String RESTORE_TYPE= "restore_type";
        public static final String UNKNOWN_BIND_GUIDE= "unknown_bind_guide";
        public static final String MINOR_STATUS = "minor_status";

        public static final String IS_NEW = "is_new";
        public static final String LOGIN_PRIORITY = "login_priority";
        public static final String LOGIN_TOKEN = "login_token";
        public static final String LOGIN_URL = "login_url";
        public static final String NAME = "name";
        public static final String NEED_AAS = "need_aas";
        public static final String PROTOCOLS = "protocols";
        public static final String ROLE = "role";
        public static final String TAB = "tab";
        public static final String TEXT = "text";
        public static final String USER_ID = "user_id";
        public static final String VERSION = "version";

    }
}
