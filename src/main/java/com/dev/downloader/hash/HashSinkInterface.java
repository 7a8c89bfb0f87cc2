/*
 * Pairs a sink that data is written into with the hex digest of what was written.
 */
package com.dev.downloader.hash;

import com.netease.ntunisdk.okio.Sink;

public interface HashSinkInterface {

    Sink getSink();

    String getResult();

}
