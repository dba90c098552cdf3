/*
 * Tencent Open Platform client shared by Tencent Weibo and QQ Zone. One static Tencent instance is
 * created on first construction. Login stores a single QQ token that both types use. The type
 * given at construction decides the broadcast action and which share API is called.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ授权(腾讯开放平台)：腾讯微博(TENCENT_WEIBO)与QQ空间(QQ_ZONE)共用一个令牌
 */
public class TencentOAuth extends OAuth {

	private static final String APP_ID = "100000000";
	private static final String OFFICIAL_NAME = "examplereader";

	/**
	 * 登录结果要经 onActivityResult 交给它
	 */
	public static Tencent mTencent;

	private OauthButton.OauthType type;

	/**
	 * Results of follow and share calls are only logged.
	 */
	private IRequestListener logListener = new IRequestListener() {
		@Override
		public void onComplete(JSONObject response, Object state) {
			ELog.d("腾讯开放平台返回:" + response);
		}
	};

	public TencentOAuth(Activity ctx, OauthButton.OauthType type) {
		super(ctx);
		this.type = type;
		// Created once, with the application context rather than the activity passed in, and
		// reused by later instances.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, ctx.getApplicationContext());
		}
	}

	@Override
	public boolean isAuthed() {
		return StringUtils.isNotEmpty(Spkeys.getQQAccessToken().getAccessToken());
	}

	@Override
	public void toAuth() {
		mTencent.login(ctx, "all", new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				TencentAccessToken accessToken = new TencentAccessToken();
				accessToken.setOpenId(response.optString("openid"));
				accessToken.setAccessToken(response.optString("access_token"));
				Spkeys.setQQAccessToken(accessToken);
				// The token is stored before the broadcast, so receivers already see isAuthed
				// true; which action is sent depends on the type that started login.
				sendBroadcast(type == OauthButton.OauthType.QQ_ZONE ? "BROADCAST_ZONE_OAUTH_SUCCESS"
						: "BROADCAST_QQ_OAUTH_SUCCESS");
			}
		});
	}

	/**
	 * 腾讯微博的用户信息
	 */
	@Override
	public void getUserInfo() {
		mTencent.requestAsync("user/get_info", new Bundle(), "GET", new IRequestListener() {
			@Override
			public void onComplete(JSONObject response, Object state) {
				// The user ID and token come from the stored QQ token; only the nickname and
				// avatar come from this reply.
				JSONObject data = response.optJSONObject("data");
				TencentAccessToken accessToken = Spkeys.getQQAccessToken();
				WeiboUserInfo userInfo = new WeiboUserInfo();
				userInfo.setAccessToken(accessToken.getAccessToken());
				userInfo.setUserId(accessToken.getOpenId());
				userInfo.setScreenName(data.optString("nick"));
				userInfo.setProfileImageUrl(data.optString("head"));
				// Saved under the QWEIBO type, so WeiboUserInfo.getSavedUserInfo("QWEIBO") returns
				// it afterwards.
				saveUserInfo("QWEIBO", userInfo, "BROADCAST_TENCENT_GET_USER_INFO_SUCCESS");
			}
		}, null);
	}

	/**
	 * 在腾讯微博上收听官方账号
	 */
	@Override
	public void followOfficial() {
		Bundle params = new Bundle();
		params.putString("name", OFFICIAL_NAME);
		mTencent.requestAsync("friends/add_idol", params, "POST", logListener, null);
	}

	@Override
	public void retweet(RetweetContent content) {
		Bundle params = new Bundle();
		// QQ Zone shares a link with title, comment and summary. Tencent Weibo posts text, using
		// the picture endpoint only when an image URL is present.
		if (type == OauthButton.OauthType.QQ_ZONE) {
			params.putString("title", content.getTitle());
			params.putString("url", content.getUrl());
			params.putString("comment", content.getComment());
			params.putString("summary", content.getContent());
			params.putString("images", content.getImage());
			mTencent.requestAsync("share/add_share", params, "POST", logListener, null);
		} else if (StringUtils.isNotEmpty(content.getImage())) {
			params.putString("content", content.getContent());
			params.putString("pic_url", content.getImage());
			mTencent.requestAsync("t/add_pic_url", params, "POST", logListener, null);
		} else {
			params.putString("content", content.getContent());
			mTencent.requestAsync("t/add_t", params, "POST", logListener, null);
		}
	}

	@Override
	public void logout() {
		// The token is shared, so logging out from either type signs both out.
		Spkeys.clearQQAccessToken();
		Spkeys.clearTencentUserInfo();
	}
}
