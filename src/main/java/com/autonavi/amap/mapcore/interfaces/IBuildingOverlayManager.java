/*
 * Declares building overlay handling: limits on count and footprint area, adding overlays,
 * switching rendering on or off, and release via destroy.
 */
package com.autonavi.amap.mapcore.interfaces;

import com.amap.api.maps.model.BuildingOverlayOptions;

public interface IBuildingOverlayManager {

	void setTotalSize(int size);
	void setMaxBuildingArea(float area);
	void appendBuildingOverlay(BuildingOverlayOptions options);
	void setBuildingOverlayEnable(boolean enable);
	void destroy();
}
