// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): the app's settings.
package com.linecorp.trident.android.binding;

public class TridentConfiguration {
    String appId;
    DebugLevel debugLevel;
    Phase phase;
    TridentLanguage language;

    public TridentConfiguration(String appId) {
        this.appId = appId;
    }

    public void setDebugLevel(DebugLevel level) {
        this.debugLevel = level;
    }

    public void setApplicationPhase(Phase phase) {
        this.phase = phase;
    }

    public void setApplicationIdentifier(String appId) {
        this.appId = appId;
    }

    public void setUILanguage(TridentLanguage language) {
        this.language = language;
    }
}
