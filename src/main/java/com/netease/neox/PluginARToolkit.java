/*
 * A plugin named artoolkit that creates a CameraWrapper for each connect request and keeps the
 * ones that connect successfully. It pauses and resumes them along with the host activity. A
 * wrapper's disconnect calls back here to remove itself from the list.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;

public class PluginARToolkit extends PluginBase{

	private ArrayList<CameraWrapper> m_wrappers = new ArrayList<CameraWrapper>();
	
	@Override
	public String getName() {
		return "artoolkit";
	}

	/*
     * Create a connection with the given camera.
     * Returns null if the camera can't be connected.
     * */
	public CameraWrapper connect(long handle, int cameraNum){
		// Passing this as the holder lets the wrapper's disconnect reach disconnect below.
		CameraWrapper wrapper = new CameraWrapper(this);
		if (wrapper.connect(handle, cameraNum)) {
			m_wrappers.add(wrapper);
			return wrapper;
		} else {
			// A failed wrapper has already released its camera and texture in its own connect.
			return null;
		}
	}
	
	/*
	 * Disconnect a camera from ARToolkit.
	 * */
	public void disconnect(CameraWrapper wrapper){
		// Removing a wrapper that is not in the list does nothing.
		m_wrappers.remove(wrapper);
	}

	/*
     * When the hosting activity is paused
     */
	@Override
	public void onPause(Activity hostActivity){
		// Stops the preview of each connected wrapper; their cameras stay open.
		for (CameraWrapper wrapper : m_wrappers) {
			wrapper.onPause();
		}
	}
	
	/*
	 * When the hosting activity is onResume
	 */
	public void onResume(Activity hostActivity){
		// Each wrapper restarts preview only when its camera is open and its preview is stopped.
		for (CameraWrapper wrapper : m_wrappers) {
			wrapper.onResume();
		}
	}
	
	// Empty IPlugin callbacks

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) { }

	@Override
	public void onStop(Activity activity) { }

	@Override
	public void onRestart(Activity activity) { }

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) { }

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) { }

	@Override
	public void onNewIntent(Activity activity, Intent newIntent) { }

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) { }

	@Override
	public void onBackPressed(Activity activity) { }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) { }
}
