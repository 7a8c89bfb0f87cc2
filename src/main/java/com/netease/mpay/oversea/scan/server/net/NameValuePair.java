/*
 * One request parameter; encodeQs writes it only if both parts are non-null.
 */
package com.netease.mpay.oversea.scan.server.net;

public interface NameValuePair {
	public String getName();
	public String getValue();
}
