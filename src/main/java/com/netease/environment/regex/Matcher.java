/*
 * Declares abstract find, group, start and end for concrete matchers to implement.
 */
package com.netease.environment.regex;

public abstract class Matcher {
    public abstract int end();

    public abstract boolean find();

    public abstract String group();

    public abstract int start();
}
