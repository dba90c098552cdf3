/*
 * Sina Weibo client. SSO authorization saves the token and uid. getUserInfo adds the screen name
 * and avatar to that saved record. Each API call builds its token fresh from Spkeys.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博授权(SSO)、用户信息、关注与分享；令牌随用户信息保存在 Spkeys 的 SINA_USER_INFO 中
 */
public class WeiboOAuth extends OAuth {

	private static final String OFFICIAL_SCREEN_NAME = "示例阅读";

	private SsoHandler mSsoHandler;

	private RequestListener logListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			ELog.d("新浪微博返回:" + response);
		}
	};

	public WeiboOAuth(Activity ctx) {
		super(ctx);
	}

	/**
	 * 授权开始前为空
	 */
	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	@Override
	public boolean isAuthed() {
		return StringUtils.isNotEmpty(Spkeys.getSinaUserInfo().getAccessToken());
	}

	@Override
	public void toAuth() {
		// A new handler for each authorization, replacing any earlier one returned by
		// getmSsoHandler.
		mSsoHandler = new SsoHandler(ctx);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				WeiboUserInfo userInfo = new WeiboUserInfo();
				userInfo.setAccessToken(values.getString("access_token"));
				userInfo.setUserId(values.getString("uid"));
				// The record saved here carries only the token and uid; the screen name and avatar
				// stay null until getUserInfo fills them.
				Spkeys.setSinaUserInfo(userInfo);
				sendBroadcast("BROADCAST_SINA_OAUTH_SUCCESS");
			}
		});
	}

	@Override
	public void getUserInfo() {
		final WeiboUserInfo userInfo = Spkeys.getSinaUserInfo();
		// A null or non-numeric saved uid makes parseLong throw before any request is sent.
		new UsersAPI(getAccessToken()).show(Long.parseLong(userInfo.getUserId()), new RequestListener() {
			@Override
			public void onComplete(String response) {
				JSONObject user = JSON.parseObject(response);
				userInfo.setScreenName(user.getString("screen_name"));
				userInfo.setProfileImageUrl(user.getString("profile_image_url"));
				// Updates the same record read from Spkeys and saves it under SINA, keeping its
				// token and uid.
				saveUserInfo("SINA", userInfo, "BROADCAST_SINA_GET_USER_INFO_SUCCESS");
			}
		});
	}

	@Override
	public void followOfficial() {
		new FriendshipsAPI(getAccessToken()).create(OFFICIAL_SCREEN_NAME, logListener);
	}

	@Override
	public void retweet(RetweetContent content) {
		StatusesAPI statusesAPI = new StatusesAPI(getAccessToken());
		// With an image URL the post uses the URL-upload call; otherwise it is a text-only update.
		if (StringUtils.isNotEmpty(content.getImage())) {
			statusesAPI.uploadUrlText(content.getContent(), content.getImage(), logListener);
		} else {
			statusesAPI.update(content.getContent(), logListener);
		}
	}

	@Override
	public void logout() {
		Spkeys.clearSinaUserInfo();
	}

	private Oauth2AccessToken getAccessToken() {
		// Read on each call, so a logout or a new authorization takes effect at once.
		return new Oauth2AccessToken(Spkeys.getSinaUserInfo().getAccessToken());
	}
}
