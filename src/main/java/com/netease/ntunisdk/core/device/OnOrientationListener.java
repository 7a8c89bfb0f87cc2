/*
 * Callback that OrientationProbe invokes with the display rotation whenever that rotation changes.
 */
package com.netease.ntunisdk.core.device;

public interface OnOrientationListener {

    /**
     * 当设备方向变化时，会通知该回调
     *
     * @param orientation 设备方向，值为0、1、2或3。
     *                    0表示0度（未旋转），1表示逆时针旋转90度，2表示旋转180度，3表示逆时针旋转270度。
     */
    void onOrientationChanged(int orientation);

}
