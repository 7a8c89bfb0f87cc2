/*
 * Connects one map core to a render loop that the caller drives. A lazily created singleton holds
 * the fragment delegate, the IAMap core it yields and an AMap wrapper, and forwards size, touch,
 * lifecycle and draw calls to the core. setContext reads the display size and builds the map,
 * initAMap creates and sizes the surface, and renderAMap draws each frame, first re-applying any
 * pending size change. onDestroy drops every held object and the singleton, so the next
 * getInstance starts fresh.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.amap.api.mapcore.util.cc_2;
import com.amap.api.mapcore.util.eg;
import com.amap.api.mapcore.util.o;
import com.amap.api.maps.model.RuntimeRemoteException;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMapFragmentDelegate;

public class UnityGLRenderer {

	static UnityGLRenderer instance;
	IAMap mapCore;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private Context context;
	private IMapFragmentDelegate mapFragmentDelegate;
	private AMap aMap;
	DPoint[] visibleRect = null;
	/**
	 * Set by setSize and onDestroy and cleared once changeSurface has run, so a size change
	 * reaches the core on the next renderAMap call.
	 */
	private boolean surfaceChangePending = true;
	
	/**
	 * Creates the renderer on first use under the class lock; after onDestroy clears the field,
	 * the next call builds a new renderer.
	 */
	public static UnityGLRenderer getInstance() {
        if (instance == null) {
            synchronized (UnityGLRenderer.class) {
                if (instance == null) {
                    instance = new UnityGLRenderer();
                }
            }
        }

        return instance;
    }
	public void setSize(int w,int h){
		surfaceChangePending = true;
		this.screenWidth = w;
		this.screenHeight = h;
	}		
	/**
	 * Returns false while there is no core; otherwise returns true while the core reports it
	 * cannot stop rendering.
	 */
	public boolean isNeedRenderer(){
		if(mapCore!=null){
			return !mapCore.canStopMapRender();
		}		
		return false;
	}	
	public void setContext(Context context){		
		if(context!=null){
			this.context = context;
			//读取屏幕尺寸
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    	// The display size overwrites any earlier setSize values but leaves
	    	// surfaceChangePending unchanged.
	    	screenWidth = dm.widthPixels;
	    	screenHeight = dm.heightPixels;
	    	
	    	getMap();
		}
	}
	public void onTouch(MotionEvent event){
		if(mapCore!=null){
			mapCore.onTouchEvent(event);
		}
	}	
	public void initAMap(){
		// Builds the core on demand when setContext ran but the earlier getMap call produced no
		// core.
		if(mapCore==null&&context!=null){
			getMap();
		}		
		if(mapCore!=null){
			mapCore.createSurface(null, null);
			mapCore.changeSurface(null, screenWidth, screenHeight);	
			surfaceChangePending = false;
		}		
	}	
	public void renderAMap(){
		if(mapCore!=null){
			if(surfaceChangePending){
				mapCore.changeSurface(null, screenWidth, screenHeight);	
				surfaceChangePending = false;
			}
			mapCore.renderSurface(null);
		}
	}	
	
	public void onPause(){
		if(mapFragmentDelegate!=null){
			try {
				mapFragmentDelegate.onPause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	
	}	
	
	public void onResume(){
		if(mapFragmentDelegate!=null){
			try {
				mapFragmentDelegate.onResume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}			
	}
	
	public void onDestroy(){
		if(mapFragmentDelegate!=null){
			try {
				mapFragmentDelegate.onDestroy();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}	
		mapFragmentDelegate= null;
		this.mapCore = null;
		this.aMap = null;
		surfaceChangePending = true;
		resetInstance();
	}

	
	private static  void resetInstance() {
        instance = null;
    }
	
	protected IMapFragmentDelegate getMapFragmentDelegate() {
		if (mapFragmentDelegate == null) {
			try {				
				// Tries to load the wrapper class with constructor argument 2; any Throwable is
				// printed and swallowed, and construction then falls back to o with the same
				// argument.
				mapFragmentDelegate = (IMapFragmentDelegate) eg
						.a(this.context,cc_2.e(), 
								"com.amap.api.wrapper.MapFragmentDelegateWrapper",
								o.class,
								new Class[] { int.class }, new Object[] { 2 });
				
			} catch (Throwable e) {
				e.printStackTrace();

			}
			if(mapFragmentDelegate==null){
				mapFragmentDelegate = new o(
						2);
			}
			// The context is passed on only when one is set; a delegate created without one never
			// receives it later.
			if(context!=null){
				mapFragmentDelegate.setContext(context);
			}
			
		}

		return mapFragmentDelegate;
	}	
	
	public AMap getMap() {
		IMapFragmentDelegate options = getMapFragmentDelegate();			
		try {
			IAMap map = options.getMap();
			// The core is overwritten even with null, so a failed lookup turns touch, render and
			// rect calls into no-ops.
			mapCore = map;
			if (map == null) {
				return null;
			} else {
				// The AMap wrapper is built once and reused, even if a later getMap returns a
				// different core.
				if (aMap == null) {
					aMap = new AMap(map);
				}
				return aMap;
			}
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}	
	
	/**
	 * One four-point array is reused across calls, so every caller shares it and its contents
	 * change on the next call; without a core, it keeps zeros or the last values.
	 */
	public DPoint[] getVisibleRect(){
		if(visibleRect==null){
			visibleRect = new DPoint[4];
			visibleRect[0] = DPoint.obtain(0,0);
			visibleRect[1] = DPoint.obtain(0,0);
			visibleRect[2] = DPoint.obtain(0,0);
			visibleRect[3] = DPoint.obtain(0,0);
		}
		if(mapCore!=null){
			mapCore.getLatLngRect(visibleRect);
		}
		return visibleRect;
	}
	

	private UnityGLRenderer() {
	}


}
