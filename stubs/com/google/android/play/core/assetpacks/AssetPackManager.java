// Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, not served by any registry):
// a store that has no pack to deliver: every pack is not installed and unavailable, fetches fail (listeners are
// told), nothing lies on the device, no confirmation is pending.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<AssetPackStateUpdateListener>();

    AssetPackManager() {
    }

    private static AssetPackStates states(List<String> packs, int status) {
        Map<String, AssetPackState> map = new LinkedHashMap<String, AssetPackState>();
        for (String pack : packs) {
            map.put(pack, new AssetPackState(pack, status, AssetPackErrorCode.PACK_UNAVAILABLE));
        }
        return new AssetPackStates(map);
    }

    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    public Task<AssetPackStates> getPackStates(List<String> packs) {
        return Tasks.forResult(states(packs, AssetPackStatus.NOT_INSTALLED));
    }

    /**
     * Listeners hear each pack's FAILED state on the calling thread before fetch returns. They are
     * called from a copy of the list, so they may unregister meanwhile. The library instead starts
     * a download and reports progress later.
     */
    public Task<AssetPackStates> fetch(List<String> packs) {
        AssetPackStates failed = states(packs, AssetPackStatus.FAILED);
        List<AssetPackStateUpdateListener> told;
        synchronized (this) {
            told = new ArrayList<AssetPackStateUpdateListener>(listeners);
        }
        for (AssetPackState state : failed.packStates().values()) {
            for (AssetPackStateUpdateListener listener : told) {
                listener.onStateUpdate(state);
            }
        }
        return Tasks.forResult(failed);
    }

    public AssetPackStates cancel(List<String> packs) {
        return states(packs, AssetPackStatus.NOT_INSTALLED);
    }

    public Task<Void> removePack(String pack) {
        return Tasks.forResult(null);
    }

    public AssetPackLocation getPackLocation(String pack) {
        return null;
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        return Collections.emptyMap();
    }

    public Task<Integer> showConfirmationDialog(Activity activity) {
        return Tasks.forException(new IllegalStateException("no download waits for confirmation"));
    }
}
