/*
 * An abstract NativeActivity base that first runs each framework lifecycle callback and then hands
 * it to a PluginManager. Plugins are registered in onCreate through initPlugins before the
 * manager's own onCreate runs. Subclasses override initPlugins to add their plugins. The class
 * also offers helpers for data directories, build fields, asset listing, package version and
 * closing the activity.
 */
package com.netease.neox;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public abstract class NeoXClient extends NativeActivity{
	/**
	 * These are the keys accepted by getBuildInfo; any other key yields "Unknown".
	 */
	public static final int BUILDINFO_BOARD = 0;
	public static final int BUILDINFO_BOOTLOADER = 1;
	public static final int BUILDINFO_BRAND = 2;
	public static final int BUILDINFO_DEVICE= 3;
	public static final int BUILDINFO_DISPLAY = 4;
	public static final int BUILDINFO_FINGERPRINT = 5;
	public static final int BUILDINFO_HARDWARE = 6;
	public static final int BUILDINFO_HOST = 7;
	public static final int BUILDINFO_ID = 8;
	public static final int BUILDINFO_MANUFACTURER = 9;
	public static final int BUILDINFO_MODEL = 10;
	public static final int BUILDINFO_PRODUCT = 11;
	public static final int BUILDINFO_RADIO = 12;
	public static final int BUILDINFO_TAGS = 13;
	public static final int BUILDINFO_TYPE = 14;
	public static final int BUILDINFO_USER = 15;

	/**
	 * Implemented in native code and called on every resume, before the plugins see onResume.
	 */
	private static native void NativeOnResume();

	private PluginManager m_plugin_mgr = new PluginManager();

	/**
	 * Registers PluginNeoXView by default; an override that does not call super leaves it out.
	 */
	protected void initPlugins(PluginManager pm) {
		pm.register(new PluginNeoXView());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化 plugin
		initPlugins(m_plugin_mgr);
		// Registration must happen before this call so that every plugin receives onCreate.
		m_plugin_mgr.onCreate(this, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();

		m_plugin_mgr.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		m_plugin_mgr.onStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		NativeOnResume();

		m_plugin_mgr.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_plugin_mgr.onStart(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		m_plugin_mgr.onRestart(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_plugin_mgr.onConfigurationChanged(this, newConfig);
	}

	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		m_plugin_mgr.onNewIntent(this, newIntent);
	}

	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		m_plugin_mgr.onSaveInstanceState(this, outState);
	}

	public void onBackPressed(){
		super.onBackPressed();
		m_plugin_mgr.onBackPressed(this);
	}

	/**
	 * Passes the permission result to the plugins only.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_plugin_mgr.onDestroy(this);
	}

	public IPlugin getPlugin(String name) {
		return m_plugin_mgr.getPlugin(name);
	}

	public void registerPlugin(IPlugin plugin) {
		m_plugin_mgr.register(plugin);
	}

	/**
	 * 选择数据存储地址
	 */
	public String getDataDirectory() {
		// Joins the app's internal files directory and the neox_root string resource with '/'.
		return new StringBuilder(getApplicationContext().getFilesDir().getAbsolutePath()).append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root)).toString();
	}

	public String getExternalDataDirectory() {
		// Same layout as getDataDirectory, but rooted in the app-specific external files
		// directory.
		File data_path=getApplicationContext().getExternalFilesDir(null);
		return new StringBuilder(data_path.getAbsolutePath()).append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root)).toString();
	}

	public String getDocumentsDirectory() {
		// Returns the external data directory with the Documents subfolder appended.
		return new StringBuilder(getExternalDataDirectory()).append("/Documents").toString();
	}

	public String getObbDirectory(){
		File obbDir = getApplicationContext().getObbDir();
		// Returns null when the system reports no OBB directory.
		if ( obbDir != null ){
			return obbDir.getAbsolutePath();
		} else {
			return null;
		}
	}

	/**
	 * Returns a field from android.os.Build, chosen by one of the BUILDINFO_ keys.
	 */
	public String getBuildInfo(int key)
	{
		switch ( key )
		{
		case BUILDINFO_BOARD :
			return Build.BOARD;
		case BUILDINFO_BOOTLOADER :
			return Build.BOOTLOADER;
		case BUILDINFO_BRAND :
			return Build.BRAND;
		case BUILDINFO_DEVICE :
			return Build.DEVICE;
		case BUILDINFO_DISPLAY :
			return Build.DISPLAY;
		case BUILDINFO_FINGERPRINT :
			return Build.FINGERPRINT;
		case BUILDINFO_HARDWARE :
			return Build.HARDWARE;
		case BUILDINFO_HOST :
			return Build.HOST;
		case BUILDINFO_ID :
			return Build.ID;
		case BUILDINFO_MANUFACTURER :
			return Build.MANUFACTURER;
		case BUILDINFO_MODEL :
			return Build.MODEL;
		case BUILDINFO_PRODUCT :
			return Build.PRODUCT;
		case BUILDINFO_RADIO :
			return Build.PRODUCT;
		case BUILDINFO_TAGS :
			return Build.TAGS;
		case BUILDINFO_TYPE :
			return Build.TYPE;
		case BUILDINFO_USER :
			return Build.USER;
		default :
			return "Unknown";
		}
	}

	/**
	 * Returns null both for an empty listing and on IOException. Because a file lists as empty, a
	 * file path also gives null.
	 */
	public String[] listAssetPaths(String path){
		try {
			final AssetManager amgr = getAssets();
			String[] list = amgr.list(path);
			if ( list.length > 0 ) {
				return list;
			} else {
				return null;
			}
		}
		catch ( IOException ex ) {
			NXLog.logException(ex);
			return null;
		}
	}

	/**
	 * A path counts as a directory only if it lists at least one entry, so an empty folder or a
	 * file gives false.
	 */
	public boolean isAssetPathDirectory(String path){
		try {
			final AssetManager amgr = getAssets();
			String[] list = amgr.list(path);
			if ( list != null && list.length > 0 ) {
				return true;
			} else {
				return false;
			}
		}
		catch ( IOException ex ) {
			return false;
		}
	}

	public String getAppPackageName() {
		return getApplicationContext().getPackageName();
	}

	public String getAppVersionName() {
		try
		{
			String pkgname = getAppPackageName();
			return getApplicationContext().getPackageManager().getPackageInfo(pkgname, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			NXLog.logException(ex);
			// When the package cannot be found, the exception is logged and a placeholder name is
			// returned.
			return "UnknownVersion";
		}
	}

	public int getAppVersionCode() {
		try {
			String pkgname = getAppPackageName();
			PackageInfo appInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgname, 0);
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){
				// The long version code is narrowed to int, keeping its low 32 bits.
				return (int)appInfo.getLongVersionCode();
			} else {
				return appInfo.versionCode;
			}
		} catch ( PackageManager.NameNotFoundException ex ) {
			NXLog.logException(ex);
			return 0;
		}
	}

	/**
	 * finish is posted to the UI thread so that terminate can be called from any thread.
	 */
	public void terminate() {
		final NeoXClient activity = this;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
