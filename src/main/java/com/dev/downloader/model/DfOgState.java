/*
 * Plain three-value state with no fields or behaviour attached.
 */
package com.dev.downloader.model;

/**
 * 迁移状态
 */
public enum DfOgState {
    None, Correct, Invalid
}
