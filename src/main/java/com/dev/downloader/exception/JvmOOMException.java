/*
 * An IOException subtype that carries only a message, so IOException handlers also catch it.
 */
package com.dev.downloader.exception;

import java.io.IOException;

public class JvmOOMException extends IOException {

    public JvmOOMException(String msg) {
        super(msg);
    }

}
