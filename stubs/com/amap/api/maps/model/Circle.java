// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.maps.model;

import com.amap.api.mapcore.util.MapCore;

/** Stand-in for AMap's Circle: a circle the map core holds until it is removed. */
public class Circle {
    private final MapCore map;
    private final CircleOptions options;

    public Circle(MapCore map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setCenter(LatLng center) {
        options.center = center;
        map.invalidate();
    }

    public void remove() {
        map.removeCircle(this);
    }
}
