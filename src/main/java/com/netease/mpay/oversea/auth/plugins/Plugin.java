/*
 * A named, executable plugin step that takes the previous task's result and reports through a
 * callback. It also says whether it ends a chain or needs prior success.
 */
package com.netease.mpay.oversea.auth.plugins;

public interface Plugin {

    void execute();

    String getName();

    void addPreTaskResult(PluginResult result);

    Plugin addCallback(PluginCallback callback);

    PluginCallback getCallback();

    boolean isNeedSuccessBeforeExecute();

    boolean isEndNode();

    Plugin addOnNextListener(OnNextListener onNextListener);

}
