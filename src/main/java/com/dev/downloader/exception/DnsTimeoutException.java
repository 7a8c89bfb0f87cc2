/*
 * An UnknownHostException subtype with only a message constructor, so handlers for unknown hosts
 * also catch it.
 */
package com.dev.downloader.exception;

import java.net.UnknownHostException;

public class DnsTimeoutException extends UnknownHostException {
    public DnsTimeoutException(String msg) {
        super(msg);
    }
}
