// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.maps;

import com.amap.api.mapcore.util.MapCore;
import com.amap.api.maps.model.BuildingOverlayManager;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.autonavi.amap.mapcore.interfaces.IAMap;

/** Stand-in for AMap's map object (NetEase's AMap build, not served): the calls go to the stand-in map core. */
public class AMap {
    private final MapCore core;
    private BuildingOverlayManager buildingOverlayManager;
    private boolean buildings = true, mapText = true, customEnable;
    private String stylePath, texturePath, skyDayPath;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    protected AMap(IAMap map) {
        core = (MapCore) map;
    }

    public float getMaxZoomLevel() {
        return core.getMaxZoomLevel();
    }

    public void setMinZoomLevel(float zoom) {
        core.setMinZoomLevel(zoom);
    }

    public void setMaxZoomLevel(float zoom) {
        core.setMaxZoomLevel(zoom);
    }

    public void moveCamera(CameraUpdate update) {
        core.moveCamera(update);
    }

    // no frames pass here: the camera lands at once and the animation is finished
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        core.moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return core.getCameraPosition();
    }

    public Projection getProjection() {
        return core.getProjection();
    }

    public UiSettings getUiSettings() {
        return core.uiSettings;
    }

    public Circle addCircle(CircleOptions options) {
        return core.addCircle(options);
    }

    public synchronized BuildingOverlayManager getBuildingOverlayManager() {
        if (buildingOverlayManager == null) {
            buildingOverlayManager = new BuildingOverlayManager(core.buildings);
        }
        return buildingOverlayManager;
    }

    public void showBuildings(boolean enabled) {
        buildings = enabled;
        core.invalidate();
    }

    public void showMapText(boolean enabled) {
        mapText = enabled;
        core.invalidate();
    }

    public void setCustomMapStylePath(String path) {
        stylePath = path;
    }

    public void setCustomTextureResourcePath(String path) {
        texturePath = path;
    }

    public void setCustomSkyDayResourcePath(String path) {
        skyDayPath = path;
    }

    public void setMapCustomEnable(boolean enabled) {
        customEnable = enabled;
        core.invalidate();
    }
}
