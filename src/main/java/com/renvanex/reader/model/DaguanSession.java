/*
 * Holds a session id, parses it from a JSON response and stores or clears it through Spkeys.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.commons.Spkeys;

import org.json.JSONException;
import org.json.JSONObject;

public class DaguanSession  extends BaseModel{
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public static synchronized String getSessionId() {
		return Spkeys.getSession().getId();
	}
	/**
	 * Returns null if the text is not valid JSON. A missing session_id field gives a session whose
	 * id is the empty string, since optString returns "" for an absent key.
	 */
	public static DaguanSession parseSessionId(String jsonStr) {
		JSONObject jsonObject;
		String sessionId;
		DaguanSession session = null;
		try {
			jsonObject = new JSONObject(jsonStr);
			sessionId = jsonObject.optString("session_id");
			session = new DaguanSession();
			session.setId(sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return session;
	}

	public static DaguanSession getSavedSession() {
		return Spkeys.getSession();
	}
	public static void saveSession(DaguanSession session) {
		Spkeys.setSession(session);
	}
	
	public static void clear() {
		Spkeys.clearSession();
	}

}
