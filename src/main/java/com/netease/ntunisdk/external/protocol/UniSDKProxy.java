package com.netease.ntunisdk.external.protocol;

/**
 * 协议模块对接入方的代理基类 (mpay 的 AuthUniProxy 继承它)
 */
public class UniSDKProxy {
}
