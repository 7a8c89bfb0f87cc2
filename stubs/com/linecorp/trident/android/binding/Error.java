// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry).
package com.linecorp.trident.android.binding;

public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
