package com.autonavi.amap.mapcore;

/** Stand-in for AMap's DPoint: a point of doubles (x = longitude, y = latitude for map rectangles). */
public class DPoint {
    public double x;
    public double y;

    public static DPoint obtain(double x, double y) {
        DPoint p = new DPoint();
        p.x = x;
        p.y = y;
        return p;
    }
}
