/*
 * Common contract for byte-array hashers: feed ranges with update, read a hex digest with
 * getResult, and start over with reset.
 */
package com.dev.downloader.hash;

public interface HashBytesInterface {

    String getResult(byte[] bytesBuffer);

    String getResult(byte[] bytesBuffer, int offset, int count);

    String getResult();

    void update(byte[] bytesBuffer, int offset, int count);

    void reset();

}
