package com.netease.environment.settings;

// Review settings: those the rule set carries, and the role the game names
public class SettingsStore {
    private static volatile boolean sNormalize = true;
    private static volatile boolean sForceMode = false;
    private static volatile String sMaskString = "*";
    private static volatile String sRoleId = "";

    public static void set(boolean normalize, boolean forceMode, String maskString) {
        sNormalize = normalize;
        sForceMode = forceMode;
        sMaskString = maskString;
    }

    // NFKC normalisation on
    public static boolean isUnEnabled() {
        return sNormalize;
    }

    // collect all matches of a rule at once
    public static boolean isForceMode() {
        return sForceMode;
    }

    public static String getMaskString() {
        return sMaskString;
    }

    public static void setRoleId(String roleId) {
        sRoleId = roleId;
    }

    public static String getRoleId() {
        return sRoleId;
    }
}
