/*
 * Holds a session identifier, fixed at construction, made of "AND_", the current Unix time in
 * seconds, "_" and the result of Untitles.getFixLenthString(10).
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.Untitles;

public class SessionId {

    public static SessionId newInstance() {
        return new SessionId();
    }

    private final String value;

    private SessionId() {
        value = "AND_" + System.currentTimeMillis() / 1000 + "_" + Untitles.getFixLenthString(10);
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return "SessionId{" +
                "value='" + value + '\'' +
                '}';
    }
}
