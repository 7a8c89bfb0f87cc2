/*
 * A plain holder of four dialog strings copied from the file's global object.
 */
package com.netease.ntunisdk.external.protocol.data;

/**
 * 协议弹窗的标题和按钮文字, 空时用布局里的默认文字
 */
public class GlobalInfo {
    public String title;
    public String confirm;
    public String accept;
    public String reject;
}
