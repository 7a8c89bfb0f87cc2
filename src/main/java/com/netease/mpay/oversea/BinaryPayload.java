/*
 * Holds a text field alongside raw bytes, on top of BaseData.
 */
package com.netease.mpay.oversea;

public class BinaryPayload extends BaseData {
    public String text;
    // 二进制数据
    public byte[] bytes;

}
