/*
 * Called by the kit's crash handler with the uncaught throwable, before the previous handler;
 * exceptions it throws are caught.
 */
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable throwable);
}
