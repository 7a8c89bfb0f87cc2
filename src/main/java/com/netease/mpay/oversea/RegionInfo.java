/*
 * Holds a region's ISO code and name with its list of age stages, each with a key, a text and an
 * integer type.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class RegionInfo {
    public String isoCode;
    public String name;
    public final ArrayList<AgeStageInfo> ageStages = new ArrayList<AgeStageInfo>();

    public static class AgeStageInfo {
        public final String key;
        public final String text;
        public final int type;

        public AgeStageInfo(String key, String text, int type) {
            this.key = key;
            this.text = text;
            this.type = type;
        }
    }
}
