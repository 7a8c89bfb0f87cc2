/*
 * Immutable name-value pair used as a form or query parameter. The name must be non-null, while
 * the value may be null.
 */
package com.netease.mcount.net;

import java.io.Serializable;

public class BasicNameValue implements NameValue, Serializable {
    private final String name;
    private final String value;

    public BasicNameValue(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }

        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
