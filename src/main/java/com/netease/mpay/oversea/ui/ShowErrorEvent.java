/*
 * Gives FlowCallback's error event a class in this package, passing scene and error unchanged.
 */
package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.LoginScene;

public class ShowErrorEvent extends FlowCallback.ShowErrorEvent {
    public ShowErrorEvent(LoginScene scene, ErrorInfo error) {
        super(scene, error);
    }
}
