// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.api.StatusesAPI), which no registry
// serves: posting a status, logged and answered by WeiboAPI.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, RequestListener listener) {
		request("statuses/update", "status=" + content, "{\"id\":1}", listener);
	}

	public void uploadUrlText(String content, String url, RequestListener listener) {
		request("statuses/upload_url_text", "status=" + content + "&url=" + url, "{\"id\":1}", listener);
	}
}
