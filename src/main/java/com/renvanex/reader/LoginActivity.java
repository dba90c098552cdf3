/*
 * Runs the account login screen: the Sina Weibo and Tencent Weibo buttons each start that
 * provider's OAuth flow, and the third button opens SndaLoginActivity for a result. Provider
 * progress comes back as broadcasts. An auth-success broadcast asks that provider for user info,
 * and a user-info-success broadcast then posts a BIND_ACCOUNT request. The SNDA path posts that
 * request directly once the child screen returns RESULT_OK. The shared accountType field is set
 * just before each bind and read by the response listener, which saves the parsed Account and then
 * opens a first-login screen, opens a rename screen, or broadcasts login success.
 */
package com.renvanex.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.oauth.OAuth;
import com.renvanex.reader.oauth.OAuthFactory;
import com.renvanex.reader.oauth.OauthButton;
import com.renvanex.reader.oauth.TencentOAuth;
import com.renvanex.reader.oauth.WeiboOAuth;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;
import com.weibo.sdk.android.sso.SsoHandler;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private OAuth sinaOauth;
	private OAuth tencentOauth;
	private SinaOauthSuccessBroadCastReceiver sinaOauthSuccessBroadCastReceiver;
	private TencentSuccessBroadCastReceiver tencentOauthSuccessBroadCastReceiver;
	private SinaGetUserInfoSuccessBroadCastReceiver sinaGetUserInfoSuccessBroadCastReceiver;
	private TencentUserInfoSuccessBroadCastReceiver tencentGetUserInfoSuccessBroadCastReceiver;
	private GetUserInfoOnRequestFinishedListener onRequestFinishedListener = new GetUserInfoOnRequestFinishedListener();

	private LoadingDialog loadingDialog;

	/**
	 * Provider tag ("SINA", "QWEIBO" or "SNDA") for the bind in flight; the response listener
	 * reads whatever value was assigned last, so it is set before each agent.bindAccount call.
	 */
	private String accountType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		initLayout();

		sinaOauth = OAuthFactory.getInstance(OauthButton.OauthType.WEIBO, getSelf()); // 获取新浪微博OAuth授权对象
		tencentOauth = OAuthFactory.getInstance(OauthButton.OauthType.TENCENT_WEIBO,
				getSelf()); // 获得腾讯微博oauth授权对象
		// Receivers are registered only after both OAuth objects exist, because their callbacks
		// call into sinaOauth and tencentOauth.
		initBroadCastReceiver();
	}

	private void initBroadCastReceiver() {
		sinaOauthSuccessBroadCastReceiver = new SinaOauthSuccessBroadCastReceiver();
		registerBroadcastReceiver(sinaOauthSuccessBroadCastReceiver,
				"BROADCAST_SINA_OAUTH_SUCCESS");
		tencentOauthSuccessBroadCastReceiver = new TencentSuccessBroadCastReceiver();
		registerBroadcastReceiver(tencentOauthSuccessBroadCastReceiver,
				"BROADCAST_QQ_OAUTH_SUCCESS");
		sinaGetUserInfoSuccessBroadCastReceiver = new SinaGetUserInfoSuccessBroadCastReceiver();
		registerBroadcastReceiver(sinaGetUserInfoSuccessBroadCastReceiver,
				"BROADCAST_SINA_GET_USER_INFO_SUCCESS");
		tencentGetUserInfoSuccessBroadCastReceiver = new TencentUserInfoSuccessBroadCastReceiver();
		registerBroadcastReceiver(tencentGetUserInfoSuccessBroadCastReceiver,
				"BROADCAST_TENCENT_GET_USER_INFO_SUCCESS");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each of the four receivers registered in onCreate is unregistered here, so none outlives
		// the activity.
		unregisterReceiver(sinaOauthSuccessBroadCastReceiver);
		unregisterReceiver(tencentOauthSuccessBroadCastReceiver);
		unregisterReceiver(sinaGetUserInfoSuccessBroadCastReceiver);
		unregisterReceiver(tencentGetUserInfoSuccessBroadCastReceiver);
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	private void initLayout() {
		initLeftBtn(R.string.btn_cancel, this);
		hideRightBtn();
		setTopBarTitle(R.string.account_login);

		aq.id(R.id.btn_login_sina).clicked(this);
		aq.id(R.id.btn_login_tencent).clicked(this);
		aq.id(R.id.btn_login_bf).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_login_sina:
			// Any existing Sina session is logged out first, so toAuth starts a fresh
			// authorization whose success broadcast drives the bind.
			if (sinaOauth.isAuthed()) {
				sinaOauth.logout();
			}
			sinaOauth.toAuth();
			break;

		case R.id.btn_login_tencent:
			if (tencentOauth.isAuthed()) {
				tencentOauth.logout();
			}
			tencentOauth.toAuth();
			break;

		case R.id.btn_login_bf:
			sidaLogin();
			break;

		}
	}

	/**
	 * 盛大登录
	 */
	private void sidaLogin() {
		Intent intent = new Intent(getSelf(), SndaLoginActivity.class);
		startActivityForResult(intent, SNDA_LOGIN_SUCCESS);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String type) {
		// Only "SINA", "QWEIBO" and "SNDA" do anything; any other string passes every branch
		// silently, and a null type throws on equals. The two Weibo tags only start the provider
		// lookup, whose result arrives later as a broadcast, while SNDA binds at once.
		if (isNetAvailable()) {
			if (type.equals("SINA")) {
				sinaOauth.getUserInfo();
			}

			if (type.equals("QWEIBO")) {
				tencentOauth.getUserInfo();
			}

			if (type.equals("SNDA")) {
				APIRequest request = APIRequest.httpPostRequest(APIRequest.BIND_ACCOUNT);
				accountType="SNDA";
				agent.bindAccount(accountType, request, onRequestFinishedListener);
			}

		} else {
			MyToast.netError();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cast requires OAuthFactory to return a WeiboOAuth for the WEIBO type. Every result
		// is handed to the Weibo SSO handler and to the Tencent client whatever its request code;
		// e.g. a SNDA result with code 1 reaches both SDK handlers as well as the check below.
		SsoHandler mySsoHandler = ((WeiboOAuth) sinaOauth).getmSsoHandler();
		if (mySsoHandler != null) {
			mySsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == SNDA_LOGIN_SUCCESS) {
				getUserInfo("SNDA");
			}
		}
		if (TencentOAuth.mTencent != null) {
			TencentOAuth.mTencent.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Request codes for startActivityForResult; onActivityResult matches only SNDA_LOGIN_SUCCESS.
	 */
	public static final int SNDA_LOGIN_SUCCESS = 1;
	public static final int FIRST_LOGIN_INPUT_USER_NAME = 2;
	public static final int FIRST_CHANGE_USER_NAME = 3;

	public class SinaOauthSuccessBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.sina_auth_success);
			// Connectivity is checked here and again inside getUserInfo, so when offline the error
			// toast follows the auth-success toast.
			if (isNetAvailable()) {
				getUserInfo("SINA");
			} else {
				MyToast.netError();
			}
		}
	}

	public class TencentSuccessBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.qq_auth_success);
			if (isNetAvailable()) {
				getUserInfo("QWEIBO");
			} else {
				MyToast.netError();
			}
		}
	}

	public class SinaGetUserInfoSuccessBroadCastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			APIRequest request = APIRequest.httpPostRequest(APIRequest.BIND_ACCOUNT);
			// accountType is assigned before bindAccount so the response listener stores the Sina
			// tag.
			accountType="SINA";
			agent.bindAccount(accountType, request, onRequestFinishedListener);
		}
	}

	public class TencentUserInfoSuccessBroadCastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			APIRequest request = APIRequest.httpPostRequest(APIRequest.BIND_ACCOUNT);
			accountType="QWEIBO";
			agent.bindAccount(accountType, request, onRequestFinishedListener);
		}
	}

	/**
	 * 去第一次登录提示用户输入用户名页面
	 */
	private void toFirstLogin(Account account) {
		Intent firstLoginIntent = new Intent(getSelf(), FirstLoginActivity.class);
		firstLoginIntent.putExtra("ACCOUNT", account);
		startActivityForResult(firstLoginIntent, FIRST_LOGIN_INPUT_USER_NAME);
		// Finishing right after the launch removes the login screen, so leaving the first-login
		// page does not come back here.
		finish();
	}

	/**
	 * 首次使用alper提示用户有一次修改用户名的机会
	 * 
	 * @param account
	 */
	private void toFirstChangeUserName(Account account) {
		Intent firstChangeUserNameIntent = new Intent(getSelf(),
				FirstChangeUserNameActivity.class);
		firstChangeUserNameIntent
				.putExtra("ACCOUNT", account);
		startActivityForResult(firstChangeUserNameIntent, FIRST_CHANGE_USER_NAME);
		finish();
	}

	class GetUserInfoOnRequestFinishedListener extends
			APIAgent.BaseRequestFinishedListener {
		@Override
		public void onResponse(APIRequest request, String jsonStr,
				AjaxStatus status) {
			super.onResponse(request, jsonStr, status);
			// Only BIND_ACCOUNT responses are acted on; any other request code does nothing beyond
			// the base-class handling.
			int requestCode = request.getRequestCode();
			switch (requestCode) {
			case APIRequest.BIND_ACCOUNT:
				ELog.d("保存的账号类型是:"+accountType);
				WeiboUserInfo.setType(accountType);
				Account account = Account.parseJson(jsonStr);
				// The account is saved before the branch below, so it is persisted whichever
				// screen or broadcast follows.
				Account.saveAccount(account);
				ELog.d("用户是否是新用户:"+account.isNewLoginUser()+",用户是否可以修改用户名:"+account.getMod_times());
				// Example: isNewLoginUser true opens FirstLoginActivity; false with getMod_times()
				// 1 opens the rename screen; false with 0 sends BROADCAST_LOGIN_SUCCESS and closes
				// this screen.
				if (account.isNewLoginUser()) {
					// 新用户
					toFirstLogin(account);
				} else {
					// 老用户
					if (account.getMod_times() > 0) {
						toFirstChangeUserName(account);
					} else {
						// 发送广播
						sendBroadcast(new Intent("BROADCAST_LOGIN_SUCCESS"));
						finish();
					}

				}
				break;
			}
		}
	}

}
