/*
 * Base class for one step of a flow, tied to a LifeCycleManager and carrying a scene value. The
 * constructor registers the node as a lifecycle listener, so creating a Node subscribes it. start
 * runs the subclass's exec and passes its callbacks on to the caller.
 */
package com.netease.ntunisdk.core.flows;

import com.netease.ntunisdk.core.life.LifeCycleListener;
import com.netease.ntunisdk.core.life.LifeCycleManager;

public abstract class Node<T> extends LifeCycleListener {

    private final LifeCycleManager lifeCycleManager;
    protected T scene;

    public Node(LifeCycleManager lifeCycleManager, T scene) {
        this.scene = scene;
        this.lifeCycleManager = lifeCycleManager;
        // Registration happens before subclass constructor bodies run, and a null manager fails
        // here with NullPointerException.
        this.lifeCycleManager.registerLifeCycle(this);
    }

    public T getScene() {
        return this.scene;
    }

    public final LifeCycleManager getLifeCycleManager() {
        return lifeCycleManager;
    }

    /**
     * Defaults to false; subclasses override it to ask for a retry.
     */
    public boolean needRetry() {
        return false;
    }

    /**
     * 流程开始
     *
     * @param callback 流程回调
     * @return 当前节点
     */
    public Node start(FlowCallback callback) {
        // The wrapper lets callers pass a null callback, while exec always receives a non-null
        // one.
        exec(new FlowCallback() {
            @Override
            public final void onFinish(Node node, FlowResult flowResult) {
                if (null != callback) {
                    callback.onFinish(node, flowResult);
                }
            }

            @Override
            public final void onUpdate(Node node, FlowResult flowResult) {
                if (null != callback) {
                    callback.onUpdate(node, flowResult);
                }
            }
        });
        return this;
    }

    /**
     * 执行节点
     *
     * @param callback 节点回调
     */
    public abstract void exec(FlowCallback callback);
}
