// Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served by any registry):
// where a delivered pack lies (none is ever delivered here).
package com.google.android.play.core.assetpacks;

public abstract class AssetPackLocation {
    public abstract int packStorageMethod();

    public abstract String path();

    public abstract String assetsPath();
}
