// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.api.FriendshipsAPI), which no registry
// serves: following an account, logged and answered by WeiboAPI.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(String screenName, RequestListener listener) {
		request("friendships/create", "screen_name=" + screenName, "{\"id\":1}", listener);
	}
}
