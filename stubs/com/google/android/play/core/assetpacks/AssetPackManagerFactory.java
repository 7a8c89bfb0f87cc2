// Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served by any registry):
// one manager per process.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManager();
        }
        return instance;
    }
}
