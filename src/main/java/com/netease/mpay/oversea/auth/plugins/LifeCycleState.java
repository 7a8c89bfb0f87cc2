/*
 * Source-retained int codes for activity lifecycle stages, numbered from 0x01 for create up to
 * 0x06 for destroy.
 */
package com.netease.mpay.oversea.auth.plugins;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LifeCycleState {
    int ON_CREATE = 0x01;
    int ON_START = 0x02;
    int ON_RESUME = 0x03;
    int ON_PAUSE = 0x04;
    int ON_STOP = 0x05;
    int ON_DESTROY = 0x06;
}
