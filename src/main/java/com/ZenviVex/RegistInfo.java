/*
 * Holds the last registration info and context; null info means none given yet.
 */
package com.ZenviVex;

import org.json.JSONObject;

public class RegistInfo {

	public JSONObject mInfo;
	public int context;

	public RegistInfo() {
		mInfo = null;
		context = 0;
	}
}
