/*
 * A no-argument callback interface whose only method signals that some work has completed.
 */
package com.netease.mpay.oversea;

public interface Callback2 {
    void onCompleted();
}
