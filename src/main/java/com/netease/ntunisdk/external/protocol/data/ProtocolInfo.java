package com.netease.ntunisdk.external.protocol.data;

/**
 * 一份协议: sort 为 "base" (总协议) 或子协议的种类 (license, privacy ...)
 */
public class ProtocolInfo {
    public String sort;
    public GlobalInfo globalInfo;
}
