/*
 * Listener registered with native code through Pharos.setNetWorkChangedCallback.
 */
package com.netease.pharos;

/**
 * 网络状态回调
 */

public interface NetworkChangedCallback {

    void onChanged(String network);
}
