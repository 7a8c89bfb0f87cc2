package com.amap.api.maps.model;

/** Stand-in for the building overlay of NetEase's AMap build: footprint (lng/lat pairs), heights, weight, top texture, min zoom. */
public class BuildingOverlayOptions {
    private final float[] lngLats;
    private final float[] heights;
    private int weight;
    private BitmapDescriptor texture;
    private int minShowZoomLevel;

    public BuildingOverlayOptions(float[] lngLats, float[] heights) {
        this.lngLats = lngLats;
        this.heights = heights;
    }

    public BuildingOverlayOptions setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public BuildingOverlayOptions setTexture(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public BuildingOverlayOptions setMinShowZoomLevel(int level) {
        minShowZoomLevel = level;
        return this;
    }
}
