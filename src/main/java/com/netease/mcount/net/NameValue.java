/*
 * Name-value parameter read by RequestUtils.encodeParams when building bodies and query strings.
 */
package com.netease.mcount.net;

public interface NameValue {

    public String getName();

    public String getValue();
}
