/*
 * Listener the kit stores and returns from getNTEventOccurCallBack; it receives a code and a
 * message.
 */
package com.netease.androidcrashhandler.callback;

public interface NTEventOccurCallBack {
    void onNTEventOccurCallBack(int code, String message);
}
