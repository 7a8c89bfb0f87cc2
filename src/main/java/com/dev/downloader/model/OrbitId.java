/*
 * Holds an id computed once at construction by HashUtil.calculateMd5 from a SessionId's value;
 * newInstance is the only way to create one.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.HashUtil;

public class OrbitId {

    //md5形式
    private final String value;

    public static OrbitId newInstance(SessionId sessionId) {
        return new OrbitId(sessionId);
    }

    private OrbitId(SessionId sessionId) {
        value = HashUtil.calculateMd5(sessionId.value());
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return "OrbitId{" +
                "value='" + value + '\'' +
                '}';
    }
}
