// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.api.UsersAPI), which no registry serves:
// the user's profile, made of the account the run supplies (system properties weibo.screen_name and
// weibo.profile_image_url, plain defaults otherwise).
package com.weibo.sdk.android.api;

import com.alibaba.fastjson.JSONObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		JSONObject user = new JSONObject();
		user.put("id", uid);
		user.put("screen_name", System.getProperty("weibo.screen_name", "weibo_user"));
		user.put("profile_image_url", System.getProperty("weibo.profile_image_url", ""));
		request("users/show", "uid=" + uid, user.toJSONString(), listener);
	}
}
