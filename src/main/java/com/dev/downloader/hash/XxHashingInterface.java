/*
 * Minimal incremental hash contract: feed byte ranges, then read a hex string.
 */
package com.dev.downloader.hash;

public interface XxHashingInterface {

    void update(byte[] bytesBuffer, int offset, int count);

    String getResult();
}
