// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Stand-in for AMap's Projection: plain Web Mercator (256 px tiles) centred on the camera target; tilt and bearing are not drawn. */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    public Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double scale() {
        return 256.0 * Math.pow(2, camera.zoom);
    }

    private static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng p) {
        double s = scale();
        return new Point((int) Math.round((x(p.longitude) - x(camera.target.longitude)) * s + width / 2.0),
                (int) Math.round((y(p.latitude) - y(camera.target.latitude)) * s + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale();
        double mx = x(camera.target.longitude) + (p.x - width / 2.0) / s;
        double my = y(camera.target.latitude) + (p.y - height / 2.0) / s;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
