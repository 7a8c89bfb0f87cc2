/*
 * Receives progress updates and the final result from a node.
 */
package com.netease.ntunisdk.core.flows;

public interface FlowCallback {
    void onFinish(Node node, FlowResult flowResult);

    void onUpdate(Node node, FlowResult flowResult);
}
