/*
 * Abstract base for agents that turn app and device data into a JSON report: a subclass implements
 * buildReport and fills the object through the put helpers. The agent's key, channel, user key and
 * device id are set on it before a report is built. Each helper catches the JSONException and logs
 * it under agentName rather than throwing, so one bad value drops only its key.
 */
package com.quararex.woa;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils for mobile app analysis
 */
public abstract class AnalyzeAgent {
    protected String appKey;
    protected String channel;
    protected String userKey;
	protected final String agentName = "SDOAnalyzeAgent";
	protected final int agentVersion = 8;
    protected String deviceId;
    protected String extraInfo = "";


	public void setUserKey(String userName) {
		this.userKey = userName;
	}

	public abstract JSONObject buildReport(Context context);

	/**
	 * JSONObject.put rejects NaN and infinite doubles with a JSONException; that case ends up in
	 * the warning log.
	 */
	protected void putDouble(JSONObject json, String key, double value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.warn(agentName, e.getMessage());
		}
	}

	protected void putInt(JSONObject json, String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.warn(agentName, e.getMessage());
		}
	}

	protected void putString(JSONObject json, String key, String value) {
		// Null and empty strings are skipped, so the key is left out of the report rather than
		// stored as an empty value.
		if (value == null || TextUtils.isEmpty(value))
			return;

		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.warn(agentName, e.getMessage());
		}
	}
    /**
     * Each host package gets its own private preferences file.
     */
    protected SharedPreferences getHeaderPrefs(Context context) {
        // The file name ends with the package name of the context passed in.
        return context.getSharedPreferences("SDO_agent_header_" + context.getPackageName(), Context.MODE_PRIVATE);
    }

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
