package com.netease.mpay.oversea;

/**
 * 请求结果数据的基类
 */
public class BaseData {
}
