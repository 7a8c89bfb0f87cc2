/*
 * Marks whether a task stands alone, heads a multi-range group, or is one of that group's
 * children.
 */
package com.dev.downloader.constant;

public enum MultiRangeState {
    None,
    Parent,//头任务
    Child
}
