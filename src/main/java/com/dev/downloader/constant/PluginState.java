/*
 * Three plugin states: unset, ready or not ready.
 */
package com.dev.downloader.constant;

public enum PluginState {
    None,
    Ready,
    NotReady
}
