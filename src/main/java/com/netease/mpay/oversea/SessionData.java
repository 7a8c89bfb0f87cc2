/*
 * Holds the minor-protection settings from the server. The two constructors fill different sets of
 * fields, and the chained setters add the two flags that neither constructor takes.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 未成年保护配置 (/api/kid_protect/configs)
 */
public class SessionData extends BaseData {
    /**
     * Stays 1 when the object is built by the second constructor, which does not set it.
     */
    public int birthMode = 1;
    public String privacyGuideText;
    public String defaultBirthday;
    public boolean showRegionSelect;
    public boolean banMinorUpdate;
    public boolean useDefaultBirthday;
    public boolean needReconfirm;
    public ArrayList<RegionEntry> regions;
    /**
     * These maps start empty, but a constructor replaces the one it takes with whatever is passed,
     * null included; the other constructor leaves its map empty.
     */
    public HashMap<String, RegionInfo> regionMap = new HashMap<String, RegionInfo>();
    public HashMap<String, Integer> minorMapping = new HashMap<String, Integer>();

    public SessionData(int birthMode, String privacyGuideText, boolean showRegionSelect,
                       ArrayList<RegionEntry> regions, HashMap<String, RegionInfo> regionMap) {
        this.birthMode = birthMode;
        this.privacyGuideText = privacyGuideText;
        this.showRegionSelect = showRegionSelect;
        this.regions = regions;
        this.regionMap = regionMap;
    }

    public SessionData(ArrayList<RegionEntry> regions, HashMap<String, Integer> minorMapping, String privacyGuideText,
                       String defaultBirthday, boolean showRegionSelect, boolean banMinorUpdate) {
        this.regions = regions;
        this.minorMapping = minorMapping;
        this.privacyGuideText = privacyGuideText;
        this.defaultBirthday = defaultBirthday;
        this.showRegionSelect = showRegionSelect;
        this.banMinorUpdate = banMinorUpdate;
    }

    /**
     * Returns this so calls can chain, for example new
     * SessionData(...).setUseDefaultBirthday(true).setNeedReconfirm(false).
     */
    public SessionData setUseDefaultBirthday(boolean useDefaultBirthday) {
        this.useDefaultBirthday = useDefaultBirthday;
        return this;
    }

    public SessionData setNeedReconfirm(boolean needReconfirm) {
        this.needReconfirm = needReconfirm;
        return this;
    }
}
