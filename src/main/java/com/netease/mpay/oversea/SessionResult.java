package com.netease.mpay.oversea;

import java.util.HashSet;

public class SessionResult {
    public boolean ready;
    public boolean cached;
    public boolean dataRestored;
    public String sessionToken;
    // the users who opened the bind entry of the user centre (its red point is gone for them)
    public HashSet<String> readUsers = new HashSet<String>();

    public boolean isRead(String userId) {
        return readUsers.contains(userId);
    }

    public void setRead(String userId, boolean read) {
        if (read) {
            readUsers.add(userId);
        } else {
            readUsers.remove(userId);
        }
    }
}
