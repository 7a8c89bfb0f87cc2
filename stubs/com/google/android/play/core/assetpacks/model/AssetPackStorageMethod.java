// Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served by any registry):
// how a delivered pack is stored.
package com.google.android.play.core.assetpacks.model;

public @interface AssetPackStorageMethod {
    int STORAGE_FILES = 0;
    int APK_ASSETS = 1;
}
