/*
 * Forwards building overlay settings to an IBuildingOverlayManager; every call is a no-op when the
 * manager given to the constructor is null.
 */
package com.amap.api.maps.model;

import com.autonavi.amap.mapcore.interfaces.IBuildingOverlayManager;

public class BuildingOverlayManager {
	IBuildingOverlayManager overlayManager;
	/**
	 * The manager is stored as given and never replaced, so a null here disables all four setters
	 * for the object's lifetime.
	 */
	public BuildingOverlayManager(IBuildingOverlayManager overlayManager){
		this.overlayManager = overlayManager;
		
	}
	/**
	 * 设置最大可渲染的Building数量
	 */		
	public void setTotalSize(int size){
		if(overlayManager!=null){
			overlayManager.setTotalSize(size);
		}
	}		
	/**
	 * 设置最大可渲染的Building俯视投影面积
	 */	
	public void setMaxBuildingArea(float area){
		if(overlayManager!=null){
			overlayManager.setMaxBuildingArea(area);
		}
	}			
	/**
	 * 创建单个Building对象
	 */
	public void appendBuindingOverlay(BuildingOverlayOptions options){
		if(overlayManager!=null){
			overlayManager.appendBuildingOverlay(options);
		}
		
	}
	/**
	 * 设置是否开启Building渲染
	 */	
	public void setBuildingOverlayEnable(boolean enable){
		if(overlayManager!=null){
			overlayManager.setBuildingOverlayEnable(enable);
		}
	}		
}
