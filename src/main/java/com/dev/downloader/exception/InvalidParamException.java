/*
 * A checked exception that carries only a message, so callers must declare or catch it.
 */
package com.dev.downloader.exception;

public class InvalidParamException extends Exception {

    public InvalidParamException(String msg) {
        super(msg);
    }

}
