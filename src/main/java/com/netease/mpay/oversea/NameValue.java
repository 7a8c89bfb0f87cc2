package com.netease.mpay.oversea;

/**
 * A name and value pair used as a request parameter.
 */
public interface NameValue {
    String getName();

    String getValue();
}
