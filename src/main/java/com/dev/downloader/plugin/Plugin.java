/*
 * Base for optional integrations: ready() runs the subclass check() lazily while state is None,
 * then answers from the cached Ready or NotReady result.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;

public abstract class Plugin {

    protected PluginState state = PluginState.None;

    public boolean ready() {
        if (PluginState.None == state) {
            check();
        }
        return PluginState.Ready == state;
    }

    protected void check() {
        state = PluginState.NotReady;
    }

}
