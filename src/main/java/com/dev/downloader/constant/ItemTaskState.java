/*
 * Integer states for a single task's result, ranging from not done and in progress to success,
 * cancel and error.
 */
package com.dev.downloader.constant;

public class ItemTaskState {

    /**
     * 没有成功完成下载
     */
    public static final int None = -100;
    /**
     * 下载中
     */
    public static final int Ing = -1;
    /**
     * 成功完成下载
     */
    public static final int Suc = 0;
    /**
     * Uses 12, the same code as ErrorState.JobCancel.
     */
    public static final int Cancel = 12;
    public static final int Error = 100;
}
