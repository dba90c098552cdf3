// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.net.RequestListener), which no registry
// serves: receives the JSON answer of an API call.
package com.weibo.sdk.android.net;

public interface RequestListener {
	void onComplete(String response);
}
