// Stand-in for the Sina Weibo Android SDK v2 single sign-on (com.weibo.sdk.android.sso.SsoHandler), which no
// registry serves. No Weibo service stands behind it: authorize() grants the account the run supplies through
// the system properties weibo.uid and weibo.token (plain defaults otherwise) and reports it on the main thread.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", System.getProperty("weibo.token", "weibo-token"));
		values.putString("uid", System.getProperty("weibo.uid", "1000001"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The real SDK finishes a sign-on started in the Weibo client here; authorize() has already answered. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
