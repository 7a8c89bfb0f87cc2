// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry).
package com.linecorp.trident.android.binding;

public enum TridentLanguage {
    TridentChineseSimplified, TridentChineseTraditional, TridentEnglish, TridentSpanish, TridentDeutsch,
    TridentJapanese, TridentKorean, TridentPortuguese, TridentVietnamese, TridentThai, TridentIndonesian,
    TridentUserDefinedLanguage
}
