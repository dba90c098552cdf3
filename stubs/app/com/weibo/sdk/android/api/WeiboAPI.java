// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.api.WeiboAPI), which no registry serves.
// No Weibo service stands behind the API calls: each one is logged under the tag "WeiboAPI" (path and
// parameters) and answered on the main thread with the reply its caller reads.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {

	protected WeiboAPI(Oauth2AccessToken accessToken) {
	}

	protected void request(String path, String params, final String response, final RequestListener listener) {
		Log.i("WeiboAPI", path + " " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
