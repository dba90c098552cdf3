// Stand-in for the Tencent Open SDK (com.tencent.tauth.Tencent), which no registry serves. No Tencent service
// stands behind it: login() grants the account the run supplies through the system properties tencent.openid
// and tencent.token, and "user/get_info" answers with tencent.nick and tencent.head (plain defaults otherwise).
// Every open API call is logged under the tag "Tencent" (path and parameters); answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("openid", System.getProperty("tencent.openid", "TENCENTOPENID0001"));
		values.put("access_token", System.getProperty("tencent.token", "tencent-token"));
		final JSONObject response = new JSONObject(values);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		Log.i("Tencent", graphPath + " " + params);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		if (graphPath.equals("user/get_info")) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("nick", System.getProperty("tencent.nick", "tencent_user"));
			data.put("head", System.getProperty("tencent.head", ""));
			values.put("data", data);
		}
		final JSONObject response = new JSONObject(values);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response, state);
			}
		});
	}

	/** The real SDK finishes a login started in the QQ client here; login() has already answered. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
