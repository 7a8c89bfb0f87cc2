/*
 * Values of the "cmd" field in frames sent to and received from the server, and in local notify
 * entries.
 */
package com.ZenviVex;

public class WebSocketMessageType {

	public static final String REGIST = "regist";
	public static final String SUB = "sub";
	public static final String UNSUB = "unsub";
	public static final String PUB = "pub";
	public static final String NOTIFY = "notify";
	public static final String KICK = "kick";
	public static final String HEART_BEAT = "heartbeat";

}
