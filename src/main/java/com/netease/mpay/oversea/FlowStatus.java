/*
 * Enum of login flow stages, declared in order from None to Finish.
 */
package com.netease.mpay.oversea;

public enum FlowStatus {
    None, Init, Start, Login, Finish
}
