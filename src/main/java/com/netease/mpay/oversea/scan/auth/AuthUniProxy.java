/*
 * Proxy that always reports shortcut support and keeps a flag, set through a synchronized setter,
 * marking whether the app task is running.
 */
package com.netease.mpay.oversea.scan.auth;

import com.netease.ntunisdk.external.protocol.UniSDKProxy;

public class AuthUniProxy extends UniSDKProxy {

    /**
     * 用当前的代理存标识app任务是否存在
     */
    private boolean isRunning = false;

    public boolean isSupportShortCut() {
        return true;
    }

    public synchronized void setRunning(boolean running) {
        this.isRunning = running;
    }

    public boolean hasAppRunning() {
        return isRunning;
    }
}
