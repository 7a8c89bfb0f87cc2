package com.amap.api.maps.model;

/** Stand-in for AMap's CircleOptions: the fluent setters the code calls. */
public class CircleOptions {
    LatLng center;
    int fillColor;
    double radius;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
