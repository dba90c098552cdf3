package com.quararex.woa;

/**
 * A GUID from the server and the DES key that goes with it.
 */
public class UserSession {
    final String guid;
    final String key;

    UserSession(String guid, String key) {
        this.guid = guid;
        this.key = key;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public String toString() {
        return "UserSession[guid=" + guid + "]";
    }
}
