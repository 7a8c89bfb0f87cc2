/*
 * Exposes the core network library's KeyValuePair as this package's NameValuePair, passing the
 * name and value straight to it.
 */
package com.netease.mpay.oversea.scan.server.net;

import com.netease.ntunisdk.core.network.KeyValuePair;

public class BasicNameValuePair extends KeyValuePair implements NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
