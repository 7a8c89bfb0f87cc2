/*
 * Two mutable static base addresses for the mcount config service; the primary starts empty.
 */
package com.netease.mcount;

/**
 * mcount 配置服务的基址（/config、/client_info 拼在其后）；为空时用使用方的设置（mpay：字符串 netease_mpay_oversea__mcount_server）。
 */
public class Defaults {

    public static String PRIMARY_FILE_NAME = "";

    public static String SECONDARY_FILE_NAME = "https://mcount-backup.example/mcount";
}
