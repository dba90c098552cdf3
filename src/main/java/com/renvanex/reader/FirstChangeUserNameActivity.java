/*
 * Makes the user replace their nickname before leaving. Back is blocked, and the only way out is
 * the "完成" menu item. onCreate pre-fills the field from the Account in the "ACCOUNT" extra and
 * sets up a hint animation that shows the error label only while it plays. changeUserName checks
 * the name in order: empty, trimmed length, legal characters, then unchanged from the current
 * screen name. It shows the message for the first check that fails. Only when all pass does it
 * post the update through the inherited agent; on success it saves the returned account,
 * broadcasts BROADCAST_LOGIN_SUCCESS and finishes.
 */
package com.renvanex.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIError;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.NickNameManager;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

/**
 * 首次登陆进来，修改用户名称的界面
 */
public class FirstChangeUserNameActivity extends BaseActivity {

	/**
	 * This text is both the menu label and the value onOptionsItemSelected compares titles
	 * against, so the two stay tied together.
	 */
	private static final String FIRST_CHANGE_USER_NAME = "完成";
	private Account account;
	private EditText userNameText;
	private TextView userNameInfo;
	private Animation hintAnimation;
	private NickNameManager nickNameManager;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_change_user_name);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.setting_change_user_name);
		
		// The caller must supply an Account under "ACCOUNT". Its screen name pre-fills the field
		// and is later used to reject an unchanged name.
		account = (Account) getIntent().getSerializableExtra("ACCOUNT");
		userNameText = (EditText) findViewById(R.id.user_name);
		// 不支持长按复制
		userNameText.setLongClickable(false);
		aq.id(userNameText).text(account.getScreen_name());
		userNameInfo = (TextView) findViewById(R.id.user_name_error);
		nickNameManager = new NickNameManager(userNameText);

		// 配置动画效果
		hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.hint_info);
		// The label is visible only for the length of the animation; each validation failure
		// restarts it with new text.
		hintAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				userNameInfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				userNameInfo.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		userNameText.addTextChangedListener(nickNameManager
				.getNickNameTextWatcher());
	}

	/**
	 * Not calling super swallows the back press, so the screen can only close through a successful
	 * update.
	 */
	@Override
	public void onBackPressed() {
		// 不允许返回
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(FIRST_CHANGE_USER_NAME).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals(FIRST_CHANGE_USER_NAME)) {
			changeUserName();
		}
		// Every item is reported as handled, including ones whose title does not match.
		return true;
	}

	private void changeUserName() {
		String userName = userNameText.getText().toString();

		// 用户名称为空
		if (StringUtils.isEmpty(userName)) {
			userNameInfo.setText(R.string.nick_name_must_not_empty);
			userNameInfo.startAnimation(hintAnimation);
		} else {
			// 用户名称过短过长
			int nickNameLength = userName.trim().length();
			if (nickNameLength < 4 || nickNameLength > UpdateUserInfoActivity.NICK_NAME_MAX_LENGTH) {
				userNameInfo.setText(R.string.username_length_error);
				userNameInfo.startAnimation(hintAnimation);
			} else {
				// 用户名称包含非法字符
				if (!NickNameManager.isNickNameLegal(userName)) {
					userNameInfo.setText(R.string.setting_user_name_illegal);
					userNameInfo.startAnimation(hintAnimation);
				} else {
					// 用户名是否和从前的一样
					if (userName.equals(account.getScreen_name())) {
						userNameInfo.setText(R.string.please_change_user_name);
						userNameInfo.startAnimation(hintAnimation);
					} else {
						

						// The dialog is created just before the request and handed to the base
						// listener; onError below dismisses it itself.
						loadDialog = LoadingDialog.valueOf(getSelf(),
								R.string.update_user_info_ing);
						APIRequest request = APIRequest.httpPostRequest();
						// The account's existing description is sent back unchanged alongside the
						// new name.
						agent.updateUserInfo(userName, account.getDescription(),
								request, new APIAgent.BaseRequestFinishedListener(
										loadDialog) {
									@Override
									public void onError(AjaxStatus status) {
										// 错误提示，并且让弹出框消失
										loadDialog.dismiss();

										String errorMessage = status.getError();
										// A toast appears only when the status carries error text,
										// which is parsed as JSON into an APIError for its
										// message.
										if (StringUtils
												.isNotEmpty(errorMessage)) {
											APIError error = APIError
													.parseJson(errorMessage);
											MyToast.toast(getSelf(),
													error.getMessage());
										}
									}

									@Override
									public void onResponse(APIRequest request,
											String jsonStr, AjaxStatus status) {
										super.onResponse(request, jsonStr,
												status);
										ELog.d("编辑个人信息:" + jsonStr);
										// The parsed account replaces the saved one before the
										// login broadcast goes out and the screen closes.
										Account.saveAccount(Account.parseJson(jsonStr));
										MyToast.toast(getSelf(),
												R.string.update_user_success);

										// 发送广播
										sendBroadcast(new Intent("BROADCAST_LOGIN_SUCCESS"));
										finish();

									}
								});
					}
				}
			}
		}
	}
}
