/*
 * Callback given wall-clock and CPU times when a message starts and ends.
 */
package com.netease.androidcrashhandler.anr.messageQueue;

public interface MessageCallback {
    void messageStart(long wallTime, long cpuTime);

    void messageEnd(long wallTime, long cpuTime);
}
