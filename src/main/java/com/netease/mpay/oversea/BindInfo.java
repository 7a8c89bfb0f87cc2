/*
 * Empty type; BindResponse keeps one instance in its bindinfoMap field.
 */
package com.netease.mpay.oversea;

public class BindInfo {
}
