/*
 * Status codes: OK is checked against server replies, and the rest go into locally pushed notify
 * messages.
 */
package com.ZenviVex;

public class WebSocketMessageCodeType {
	public static final String SUC = "OK";
	public static final String DISCONNECT = "DISCONNECT";
	public static final String CONNECT_ERROR = "CONNECT_ERROR";
	public static final String RECONNECT = "RECONNECT";
	public static final String CONNECT_FAIL = "CONNECT_FAIL";
	
}
