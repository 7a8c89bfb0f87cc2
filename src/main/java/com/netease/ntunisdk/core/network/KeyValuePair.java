/*
 * Immutable, serializable name/value pair whose name is required and whose value may be null.
 */
package com.netease.ntunisdk.core.network;

import java.io.Serializable;

public class KeyValuePair implements Serializable {

	private final String name;
	private final String value;

	public KeyValuePair(final String name, final String value) {
		super();
		// A null name throws IllegalArgumentException, while an empty name is accepted.
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
