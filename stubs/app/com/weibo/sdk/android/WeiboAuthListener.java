// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.WeiboAuthListener), which no registry
// serves: the listener SsoHandler reports an authorisation to.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values: "access_token", "uid" */
	void onComplete(Bundle values);
}
