/*
 * Base for each sign-in platform: subclasses store their own token and user info, then announce
 * results as broadcasts sent through the held Activity.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方平台的授权、用户信息、关注与分享
 */
public abstract class OAuth {

	protected Activity ctx;

	protected OAuth(Activity ctx) {
		this.ctx = ctx;
	}

	public abstract boolean isAuthed();

	/**
	 * 授权，成功后发出该平台授权成功的广播
	 */
	public abstract void toAuth();

	/**
	 * 取平台上的用户信息，按平台类型保存后发出取用户信息成功的广播
	 */
	public abstract void getUserInfo();

	/**
	 * 关注官方账号
	 */
	public abstract void followOfficial();

	public abstract void retweet(RetweetContent content);

	/**
	 * 清除保存的授权和用户信息(在后台线程调用)
	 */
	public abstract void logout();

	protected void sendBroadcast(String action) {
		ctx.sendBroadcast(new Intent(action));
	}

	/**
	 * Saves first and broadcasts second, so receivers of the action can already read the stored
	 * user info.
	 */
	protected void saveUserInfo(String type, WeiboUserInfo userInfo, String action) {
		WeiboUserInfo.saveUserInfo(type, userInfo);
		sendBroadcast(action);
	}
}
