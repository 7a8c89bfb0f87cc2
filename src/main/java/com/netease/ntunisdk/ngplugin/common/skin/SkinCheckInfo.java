/*
 * Holds the rules a skin package must meet to be accepted: a list of allowed signature digests,
 * plus either a minimum versionCode or, in strict mode, an exact versionName. Fields are final, so
 * the rules cannot change after construction, and the package check reads them before a loaded
 * skin is accepted.
 */
package com.netease.ntunisdk.ngplugin.common.skin;

public class SkinCheckInfo {

    private final String[] signatures;
    private final long minVersion;
    private final boolean strictCheckMode; //当为true时，使用皮肤包的版本名与skinSupportVersion匹配，不一致则校验失败；否则按minVersion校验versionCode
    private final String skinSupportVersion; //严格校验模式下要求的皮肤版本名



    /**
     * This form leaves strict mode off, so only minVersion decides the version test.
     */
    public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures) {
        this.signatures = signatures;
        this.minVersion = minVersion;
        this.strictCheckMode = false;  //默认不使用严格校验模式
        this.skinSupportVersion = skinSupportVersion;
    }

    public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures, boolean strictCheckMode) {
        this.signatures = signatures;
        this.minVersion = minVersion;
        this.strictCheckMode = strictCheckMode;
        this.skinSupportVersion = skinSupportVersion;
    }

    public long getMinVersion() {
        return minVersion;
    }

    public String[] getSignatures() {
        return signatures;
    }

    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }

    public boolean isStrictCheckMode() {
        return strictCheckMode;
    }
}
