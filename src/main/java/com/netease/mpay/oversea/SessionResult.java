package com.netease.mpay.oversea;

public class SessionResult {
    public boolean ready;
    public boolean cached;
    public boolean dataRestored;
    public String sessionToken;
}
