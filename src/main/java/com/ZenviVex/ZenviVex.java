/*
 * Process-wide entry point: the first shareInstance call builds the controller and starts its
 * thread. control checks the command name before passing the parsed JSON on, and fetchMessage
 * drains the cached messages.
 */
package com.ZenviVex;

import android.util.Log;

import java.util.List;

import org.json.JSONObject;

public class ZenviVex {
	private static ZenviVex _instance = null;
	private CCMsgController mController;
	
	public static ZenviVex shareInstance() {
		if (_instance == null) {
			_instance = new ZenviVex();
		}
		
		return _instance;
	}
	
	private ZenviVex() {
		mController = new CCMsgController();
	}

	/**
	 * Returns -1 for unparseable JSON, -2 for an unknown cmd, and 0 once the command is passed on,
	 * even if the controller later ignores it for a missing field.
	 */
	public int control(String params, int context) {
		Log.i("[ZenviVex]", "control: " + params);
		JSONObject obj = null;
		String cmd = "";
		try {
			obj = new JSONObject(params);
			cmd = obj.optString("cmd");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		if (cmd.equals(ControlCmdType.REGIST) || cmd.equals(ControlCmdType.SUB)
				|| cmd.equals(ControlCmdType.UNSUB) || cmd.equals(ControlCmdType.CONFIGHTTP)
				|| cmd.equals(ControlCmdType.CLOSE)) {
			mController.control(obj, context);
		} else {
			return -2;
		}

		return 0;
	}

	public List<String> fetchMessage() {
		return mController.fetchUnreadMsgs();
	}

}
