/*
 * Empty base for parsed results, built only through subclasses or this package.
 */
package com.netease.mpay.oversea.scan.server.modules.response;

public class Response {
    protected Response(){
    }
}
