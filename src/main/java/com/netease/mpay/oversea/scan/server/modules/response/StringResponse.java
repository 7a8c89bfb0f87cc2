/*
 * Parsed result holding a single string in a public field.
 */
package com.netease.mpay.oversea.scan.server.modules.response;

public class StringResponse extends Response {
    public String result;

    public StringResponse(String result) {
        this.result = result;
    }
}
