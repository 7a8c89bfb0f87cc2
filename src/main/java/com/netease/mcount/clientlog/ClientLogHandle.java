/*
 * Contract for client log helpers: transaction ids, property lookup, log wrapping and an on/off
 * check.
 */
package com.netease.mcount.clientlog;

import org.json.JSONObject;

/**
 * Client logging interface
 */
public interface ClientLogHandle extends TransactionHandle {

    public String getPropStr(String key, String val);

    public JSONObject wrapClientLogInfo(String clientLog);

    public boolean isEnabled();
}
