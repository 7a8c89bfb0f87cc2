package com.netease.mpay.oversea.auth.plugins;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-retained status codes. PluginResult.isSuccess treats SUCCESS (0) as success.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PluginStatus {
    int SUCCESS = 0;
    int FAILED = 1;
}
