// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.mapcore.util;

import android.content.Context;

import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMapFragmentDelegate;

/** Stand-in for AMap's (obfuscated) built-in map fragment delegate: makes the map core once it has a context. */
public class o implements IMapFragmentDelegate {
    private Context context;
    private MapCore map;

    public o(int mapType) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized IAMap getMap() {
        if (map == null && context != null) {
            map = new MapCore();
        }
        return map;
    }

    public void onResume() {
        if (map != null) {
            map.setPaused(false);
        }
    }

    public void onPause() {
        if (map != null) {
            map.setPaused(true);
        }
    }

    public synchronized void onDestroy() {
        map = null;
    }
}
