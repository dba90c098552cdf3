/*
 * Handles the account platform whose login runs through the login SDK. init() stores the app key
 * and marks the SDK initialized. A successful loginAccount keeps the session ID in a static field.
 * Authorization state is read from the saved user info, not from the session.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.quararex.woa.LoginDispatcher;
import com.quararex.woa.LoginState;
import com.quararex.woa.SessionStore;
import com.quararex.woa.android.callback.PwdLoginCallBack;
import com.renvanex.reader.SndaLoginActivity;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;

/**
 * 盛大账号：用户名密码经登录SDK登录，得到的 sessionId 由 SndaLoginActivity 向服务器换取 snda_id
 */
public class SndaAccountManager extends OAuth {

	private static final String APP_KEY = "reader";
	private static final String SERVICE_NAME = "reader";

	/**
	 * 最近一次登录成功得到的会话
	 */
	public static String sessionId;

	public interface OnSndaRequestFinishedListener {
		/**
		 * 登录成功后在主线程调用
		 */
		void onResponse();
	}

	public SndaAccountManager(Activity ctx) {
		super(ctx);
	}

	/**
	 * 初始化登录SDK：登记应用标识
	 */
	public void init() {
		// Slot 0 of the session store holds the app key; when it is empty, the SDK tasks report
		// the missing-app-identifier code.
		SessionStore.saveValue(ctx, 0, APP_KEY);
		LoginState.markInited();
	}

	/**
	 * SDK在主线程回报结果；登录失败时提示SDK给出的原因，不回调
	 */
	public void loginAccount(String userName, String password, final OnSndaRequestFinishedListener listener) {
		LoginDispatcher.postNameLogin(SERVICE_NAME, userName, password, ctx, new PwdLoginCallBack() {
			@Override
			public void callBack(int code, String message, String result) {
				if (code == 0) {
					// A failed code leaves sessionId unchanged; on success the result JSON's
					// sessionId is kept in a static field for the login page to exchange.
					sessionId = JSON.parseObject(result).getString("sessionId");
					listener.onResponse();
				} else {
					MyToast.toast(ctx, message);
				}
			}
		}, false);
	}

	@Override
	public boolean isAuthed() {
		// Authorized only once a saved user has a non-empty ID, not merely when sessionId is set.
		return StringUtils.isNotEmpty(Spkeys.getSNDAUserInfo().getUserId());
	}

	/**
	 * 打开盛大登录页，登录结果(请求码1)回到当前页面
	 */
	@Override
	public void toAuth() {
		ctx.startActivityForResult(new Intent(ctx, SndaLoginActivity.class), 1);
	}

	/**
	 * 盛大的用户信息在登录时已由 SndaLoginActivity 保存
	 */
	@Override
	public void getUserInfo() {
	}

	/**
	 * 盛大账号没有可关注的官方账号
	 */
	@Override
	public void followOfficial() {
	}

	/**
	 * 盛大账号不能分享
	 */
	@Override
	public void retweet(RetweetContent content) {
	}

	@Override
	public void logout() {
		// Clears both the in-memory session and the saved user info, which makes isAuthed false.
		sessionId = null;
		Spkeys.clearSndaUserInfo();
	}
}
