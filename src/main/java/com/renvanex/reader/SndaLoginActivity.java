/*
 * Signs a user in with a typed username and password, then fetches the account's snda_id. The id
 * request is made only inside the callback of loginAccount, using the manager's static sessionId.
 * The reply's snda_id and the typed username are then stored as a WeiboUserInfo under the "SNDA"
 * key. The activity then finishes with RESULT_OK.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.oauth.SndaAccountManager;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盛大登录页面
 * 
 */
public class SndaLoginActivity extends BaseActivity implements View.OnClickListener {

	SndaAccountManager sndaAccountManager;
	Button loginBtn;
	EditText userName;
	EditText userPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snda_login);
		sndaAccountManager = new SndaAccountManager(getSelf());
		// init runs right after construction, before any click can reach loginAccount.
		sndaAccountManager.init();

		loginBtn = (Button) findViewById(R.id.btn_login);
		userName = (EditText) findViewById(R.id.user_name);
		userPwd = (EditText) findViewById(R.id.password);
		loginBtn.setOnClickListener(this);
		showActionBar(R.string.login);
	}

	@Override
	public void onClick(View v) {
		final String sndaUserName = userName.getText().toString();
		String sndaPwd = userPwd.getText().toString();
		// The username is checked first, so with both fields empty only the username toast shows;
		// no request is sent unless both are filled.
		if (StringUtils.isEmpty(sndaUserName)) {
			MyToast.toast(getSelf(), R.string.username_must_not_empty);
		} else if (StringUtils.isEmpty(sndaPwd)) {
			MyToast.toast(getSelf(), R.string.password_must_not_empty);
		} else {
			sndaAccountManager.loginAccount(sndaUserName, sndaPwd, new SndaAccountManager.OnSndaRequestFinishedListener() {
				@Override
				public void onResponse() {
					// This request is nested in the login callback, so it only starts after
					// loginAccount reports that it has finished.
					agent.getSndaId(SndaAccountManager.sessionId, new APIAgent.BaseRequestFinishedListener() {
						@Override
						public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
							super.onResponse(request, jsonStr, status);
							ELog.d(jsonStr);
							try {
								// optString gives an empty id when the reply has no snda_id field;
								// only a reply that is not valid JSON reaches the catch and shows
								// the network-error toast.
								JSONObject jsonObject = new JSONObject(jsonStr);
								// The nickname is the name that was logged in, not the field's
								// text when the reply arrives, which the user may have edited.
								loginSuccess(sndaUserName, jsonObject.optString("snda_id"));
							} catch (JSONException e) {
								e.printStackTrace();
								MyToast.netError();
							}
						}
					});

				}
			});
		}
	}

	/**
	 * Nothing is saved and the screen stays open unless this is reached.
	 */
	private void loginSuccess(String nickName, String uid) {
		WeiboUserInfo userInfo = new WeiboUserInfo();
		userInfo.setScreenName(nickName);
		userInfo.setUserId(uid);
		WeiboUserInfo.saveUserInfo("SNDA", userInfo);
		setResult(RESULT_OK);
		finish();
	}
}
