// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.mapcore.util;

import android.graphics.Point;
import android.view.MotionEvent;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IBuildingOverlayManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for AMap's native map core (no renderer, no gestures): keeps the camera (its zoom within the limits it is
 * given), surface size, settings, circles and building overlays it is told, projects through {@link Projection}, and
 * asks for a frame after a change.
 */
public class MapCore implements IAMap {
    public final UiSettings uiSettings = new UiSettings();
    public final IBuildingOverlayManager buildings = new Buildings();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int width, height;
    private boolean dirty = true, paused;
    private float minZoom = 3f, maxZoom = 20f;

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public synchronized void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
    }

    private void setCamera(CameraPosition p) {
        camera = new CameraPosition(p.target, Math.max(minZoom, Math.min(maxZoom, p.zoom)), p.tilt, p.bearing);
        dirty = true;
    }

    public synchronized float getMaxZoomLevel() {
        return maxZoom;
    }

    public synchronized void setMinZoomLevel(float zoom) {
        minZoom = zoom;
        setCamera(camera);
    }

    public synchronized void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
        setCamera(camera);
    }

    public synchronized Projection getProjection() {
        return new Projection(camera, width, height);
    }

    public synchronized Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        dirty = true;
        return circle;
    }

    public synchronized void removeCircle(Circle circle) {
        circles.remove(circle);
        dirty = true;
    }

    public synchronized void invalidate() {
        dirty = true;
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    public synchronized boolean canStopMapRender() {
        return paused || !dirty;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public synchronized void createSurface(GL10 gl, EGLConfig config) {
        dirty = true;
    }

    public synchronized void changeSurface(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        dirty = true;
    }

    public synchronized void renderSurface(GL10 gl) {
        dirty = false;
    }

    public synchronized void getLatLngRect(DPoint[] rect) {
        Projection projection = getProjection();
        Point[] corners = {new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)};
        for (int i = 0; i < rect.length && i < corners.length; i++) {
            LatLng p = projection.fromScreenLocation(corners[i]);
            rect[i].x = p.longitude;
            rect[i].y = p.latitude;
        }
    }

    // at most totalSize buildings are kept
    private static class Buildings implements IBuildingOverlayManager {
        private final List<BuildingOverlayOptions> overlays = new ArrayList<>();
        private int totalSize;

        public synchronized void setTotalSize(int size) {
            totalSize = size;
        }

        public void setMaxBuildingArea(float area) {
        }

        public synchronized void appendBuildingOverlay(BuildingOverlayOptions options) {
            if (overlays.size() < totalSize) {
                overlays.add(options);
            }
        }

        public void setBuildingOverlayEnable(boolean enable) {
        }

        public synchronized void destroy() {
            overlays.clear();
        }
    }
}
