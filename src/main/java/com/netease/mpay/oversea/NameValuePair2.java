/*
 * Holds an immutable name and value for one request form field, as built by LoginRequest and
 * LoginRequest2; either may be null.
 */
package com.netease.mpay.oversea;

public class NameValuePair2 implements NameValue {
    private final String name;
    private final String value;

    public NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
