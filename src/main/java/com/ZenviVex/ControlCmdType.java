/*
 * Command names accepted in the "cmd" field of the caller's control JSON.
 */
package com.ZenviVex;

public class ControlCmdType {

	public static final String REGIST = "regist";
	public static final String SUB = "sub";
	public static final String UNSUB = "unsub";
	public static final String CONFIGHTTP = "config-http";
	public static final String CLOSE = "close";

}
