/*
 * Contract for a multi-step flow that is started, moves between Node steps with next, reports
 * progress with update and ends with finish.
 */
package com.netease.ntunisdk.core.flows;

import com.netease.ntunisdk.core.life.LifeCycleManager;

public interface Flow {

    void finish(int code, FlowResult flowResult);

    LifeCycleManager getLifeCycleManager();

    Node next(Node node, FlowResult flowResult, FlowCallback callback);

    Flow start(FlowCallback callback);

    void update(Node node, FlowResult flowResult, int code);

}
