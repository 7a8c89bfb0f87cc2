package com.amap.api.maps.model;

/** Stand-in for AMap's VisibleRegion: the bounds of what the map shows. */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
