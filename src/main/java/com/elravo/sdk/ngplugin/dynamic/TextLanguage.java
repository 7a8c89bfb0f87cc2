/*
 * Enumerates sixteen supported text languages, each pairing a numeric code with a language code, a
 * region code and a lowercase hyphenated tag; getInstance turns a stored numeric code back into
 * its constant.
 */
package com.elravo.sdk.ngplugin.dynamic;

public enum TextLanguage {
  ZH_CN(0, "zh", "CN", "zh-cn"),
  ZH_HK(1, "zh", "HK", "zh-hk"),
  ZH_TW(2, "zh", "TW", "zh-tw"),
  EN(3, "en", "US", "en-us"),
  JA(4, "ja", "JP", "ja-jp"),
  KO(5, "ko", "KR", "ko-kr"),
  PT(6, "pt", "BR", "pt-pt"),
  RU(7, "ru", "RU", "ru-ru"),
  DE(8, "de", "DE", "de-de"),
  ES(9, "es", "ES", "es-es"),
  TH(10, "th", "TH", "th-th"),
  VI(11, "vi", "VN", "vi-vn"),
  TR(12, "tr", "TR", "tr-tr"),
  HI(13, "hi", "IN", "hi-in"),
  IN(14, "in", "ID", "in-id"),
  FR(15, "fr", "FR", "fr-fr");

  private final String language;
  private final String region;
  private final int code;
  private final String textValue;

  private TextLanguage(int code, String language, String region, String textValue) {
    this.region = region;
    this.language = language;
    this.code = code;
    this.textValue = textValue;
  }

  /**
   * Maps a numeric code to its constant; code 3 and every code outside 0 to 15, such as -1 or 16,
   * fall into the default branch and yield EN, so the lookup never returns null.
   */
  public static TextLanguage getInstance(int code) {
    switch (code) {
      case 0:
        return ZH_CN;
      case 1:
        return ZH_HK;
      case 2:
        return ZH_TW;
      case 3:
      default:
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
    }
  }

  public String getLanguage() {
    return this.language;
  }

  public String getRegion() {
    return this.region;
  }

  public String getTextValue() {
    return this.textValue;
  }

  /**
   * Returns the numeric code given to the constructor, so getInstance(x.index()) gives back x for
   * every constant.
   */
  public int index() {
    return this.code;
  }
}
