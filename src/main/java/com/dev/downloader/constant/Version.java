/*
 * Holds the version string and the User-Agent built from it and the Android release; the
 * User-Agent is computed once when the class loads.
 */
package com.dev.downloader.constant;

import android.os.Build;

public class Version {
    public static final String value = "3.11.4";
    /**
     * 请求使用的User-Agent
     */
    public static final String UA = "Orbit/" + value + " (android " + Build.VERSION.RELEASE + ")";

}
