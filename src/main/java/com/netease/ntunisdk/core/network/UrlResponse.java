/*
 * Holds an HTTP response's status code, headers and raw body, with a check that treats only 200
 * and 201 as success.
 */
package com.netease.ntunisdk.core.network;

import java.util.HashMap;

public final class UrlResponse {
	public static final int CODE_OK_200 = 200;
	public static final int CODE_OK_201 = 201;

	public int code;
	public HashMap<String, String> headers;
	public byte[] content;

	public static boolean isCodeOK(int code){
	    return CODE_OK_200 == code || CODE_OK_201 == code ;
    }
	
}
