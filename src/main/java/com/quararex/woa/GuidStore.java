/*
 * Reads, fetches and clears the device GUID and its DES key, which live in SessionStore slots 1
 * and 2.
 */
package com.quararex.woa;

import android.content.Context;

import org.json.JSONObject;

/**
 * 本地保存的GUID及其密钥.
 */
class GuidStore {

    static UserSession getGuid(Context context) {
        String guid = SessionStore.getLocalGuid(context);
        // No stored GUID gives null. With a stored GUID but an empty slot 2, the session's key is
        // null.
        return guid == null ? null : new UserSession(guid, SessionStore.get(context, 2));
    }

    /** Asks the server for a new GUID and keeps it; null on any failure. */
    static UserSession requestGuid(Context context, String scene) {
        // Any non-zero result code, including the HTTP failure codes, ends the request with null.
        ResultStatus status = LoginApi.getGuid(context, scene);
        if (status.code != 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(status.message);
            SessionStore.saveValue(context, 2, json.getString("key"));
            SessionStore.saveValue(context, 1, json.getString("guid"));
        } catch (Exception e) {
            Logger.error("GuidStore", "GUID解析失败", e);
            return null;
        }
        // Reads back from the store, so the returned session is exactly the pair just saved.
        return getGuid(context);
    }

    static void removeGuid(Context context, String guid) {
        // Clears only when the stored GUID matches the given one, so an older GUID cannot wipe a
        // newer pair. guid must not be null.
        if (guid.equals(SessionStore.getLocalGuid(context))) {
            SessionStore.saveValue(context, 1, null);
            SessionStore.saveValue(context, 2, null);
        }
    }
}
