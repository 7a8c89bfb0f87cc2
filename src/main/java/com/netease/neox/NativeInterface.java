package com.netease.neox;

/**
 * The engine's JNI entry points called from Java; libclient.so implements them.
 */
public class NativeInterface {
    public static native void Dummy();

    public static native void NativeCallGameCallback(String name, String data);

    public static native void NativeOnAnyCallBack(String name, String data);

    public static native void NativeOnInputFinish(String text, int type);

    public static native void NativeOnBLEEvent(int eid, String data1, byte[] data2, byte[] data3);
}
