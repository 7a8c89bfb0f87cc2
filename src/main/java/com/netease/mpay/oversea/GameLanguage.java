/*
 * Lists the languages the game can run in, each with a numeric index, a language code and a region
 * code, plus a font path that can be changed. getInstance maps an index back to its constant, and
 * getLanguageRegion joins the two codes into a tag such as "ja-JP". The font is stored on the enum
 * constant, which the whole process shares, so setFontPath affects every later reader of that
 * language.
 */
package com.netease.mpay.oversea;

/**
 * 游戏支持的语言
 */
public enum GameLanguage {
    ZH_CN(0, "zh", "CN"),
    ZH_HK(1, "zh", "HK"),
    ZH_TW(2, "zh", "TW"),
    EN(3, "en", "US"),
    JA(4, "ja", "JP"),
    KO(5, "ko", "KR"),
    PT(6, "pt", "BR"),
    RU(7, "ru", "RU"),
    DE(8, "de", "DE"),
    ES(9, "es", "ES"),
    TH(10, "th", "TH"),
    VI(11, "vi", "VN"),
    TR(12, "tr", "TR"),
    HI(13, "hi", "IN"),
    /**
     * The language code is "in" with region "ID", so getLanguageRegion yields "in-ID".
     */
    IN(14, "in", "ID"),
    FR(15, "fr", "FR"),
    AR(16, "ar", "AE");

    private String language;
    private String region;
    private int index;
    /**
     * Not set by the constructor; stays null until setFontPath is called.
     */
    private String font;

    GameLanguage(int index, String language, String region) {
        this.region = region;
        this.language = language;
        this.index = index;
    }

    /**
     * Indices outside 0 to 16, e.g. -1 or 17, fall back to EN instead of failing; a new constant
     * needs its own case added here by hand.
     */
    public static GameLanguage getInstance(int index) {
        switch (index) {
            case 0:
                return ZH_CN;
            case 1:
                return ZH_HK;
            case 2:
                return ZH_TW;
            case 3:
                return EN;
            case 4:
                return JA;
            case 5:
                return KO;
            case 6:
                return PT;
            case 7:
                return RU;
            case 8:
                return DE;
            case 9:
                return ES;
            case 10:
                return TH;
            case 11:
                return VI;
            case 12:
                return TR;
            case 13:
                return HI;
            case 14:
                return IN;
            case 15:
                return FR;
            case 16:
                return AR;
            default:
                return EN;

        }

    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public int index() {
        return index;
    }

    public String getFont() {
        return font;
    }

    /**
     * 获取语言+地区
     */
    public String getLanguageRegion() {
        // E.g. ZH_TW gives "zh" plus "-" plus "TW", which is "zh-TW".
        StringBuilder stringBuilder = new StringBuilder(language);
        stringBuilder.append("-").append(region);
        return stringBuilder.toString();
    }

    /**
     * 设置ttf字体路径
     */
    public void setFontPath(String ttf) {
        this.font = ttf;
    }

}
