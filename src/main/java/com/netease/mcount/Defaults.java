package com.netease.mcount;

/**
 * mcount 配置服务的基址（/config、/client_info 拼在其后）。
 */
public class Defaults {

    public static String PRIMARY_FILE_NAME = "https://mcount.example/mcount";

    public static String SECONDARY_FILE_NAME = "https://mcount-backup.example/mcount";
}
