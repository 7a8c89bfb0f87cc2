/*
 * Network failure carrying a numeric category and a message. The static helpers turn a caught
 * Throwable into one of these categories and always throw. getMsg prefixes the stored message with
 * a text chosen by the code, while the superclass message holds only the code.
 */
package com.netease.ntunisdk.core.network;

public final class UrlException extends Exception {

    private final int code;
    private final String msg;

    public UrlException(int code, String msg) {
        super("Error Code: " + String.valueOf(code));
        this.code = code;
        this.msg = msg;
    }

    /**
     * IllegalAccessError maps to 3, the read-error code; every other Error maps to 12.
     */
    public static void throwUrlError(Error e) throws UrlException {
        if (e instanceof IllegalAccessError) {
            throw new UrlException(3, e.getMessage());
        } else {
            throw new UrlException(12, e.getMessage());
        }
    }

    /**
     * The checks run in order, so subclasses come before their parents: SSLException,
     * ConnectException, UnsupportedEncodingException and ProtocolException are all IOExceptions
     * and would otherwise end up as code 3.
     */
    public static void throwUrlException(Exception e) throws UrlException {
        if (e instanceof javax.net.ssl.SSLException) {
            // TLS failures get 6 when Utils.isLocalDateCorrectAtStart returns true and 8
            // otherwise.
            int type = Utils.isLocalDateCorrectAtStart() ? 6 : 8;
            throw new UrlException(type, e.getMessage());
        }
        if (e instanceof java.net.ConnectException) {
            throw new UrlException(2, e.getMessage());
        }
        if (e instanceof java.io.UnsupportedEncodingException) {
            throw new UrlException(1, e.getMessage());
        }
        if (e instanceof java.net.ProtocolException) {
            throw new UrlException(4, e.getMessage());
        }
        if (e instanceof java.io.IOException) {
            throw new UrlException(3, e.getMessage());
        }
        if (e instanceof java.lang.NullPointerException) {
            throw new UrlException(9, e.getMessage());
        }
        if (e instanceof java.lang.IllegalStateException) {
            throw new UrlException(2, e.getMessage());
        }

        // Anything unmatched, such as an IllegalArgumentException, ends up as code 12.
        throw new UrlException(12, e.getMessage());
    }

    public final int getCode() {
        return code;
    }

    public final String getMsg() {
        StringBuilder builder;
        // Codes 6 and 8 share the certificate prefix, and codes with no case, such as 12, get the
        // unknown-error prefix; code 3 with message "timeout" returns "Server read error:
        // timeout".
        switch (code) {
            case 3:
                builder = new StringBuilder("Server read error: ");
                return builder.append(msg).toString();
            case 4:
                builder = new StringBuilder("Client protocol error: ");
                return builder.append(msg).toString();
            case 1:
                builder = new StringBuilder("Unsupported parameter encoding: ");
                return builder.append(msg).toString();
            case 6:
            case 8:
                builder = new StringBuilder("No peer certificate: ");
                return builder.append(msg).toString();
            case 9:
                builder = new StringBuilder("Illegal parameters: ");
                return builder.append(msg).toString();
            case 2:
                builder = new StringBuilder("Server error: ");
                return builder.append(msg).toString();
            case 5:
                builder = new StringBuilder("Request method not allowed: ");
                return builder.append(msg).toString();
        }
        builder = new StringBuilder("Unknown error: ");
        return builder.append(msg).toString();
    }
}
