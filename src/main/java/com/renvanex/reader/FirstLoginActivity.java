/*
 * Runs the first-login setup, where the user sets a nickname and may replace the avatar; back is
 * blocked. The "完成" menu item runs changeUserName, which checks the name (empty, trimmed length,
 * legal characters) and posts an update. On success it saves the account, broadcasts
 * BROADCAST_LOGIN_SUCCESS and finishes. The avatar flow runs through onActivityResult: a camera or
 * gallery result is sent to CropImageActivity, and the crop result is resolved to a file path.
 * That file is then uploaded, saved into the account and shown from its new URL. imagePath, set
 * through setImagePath and kept in the saved state, carries the camera photo's location.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIError;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.ActivityExtras;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.NickNameManager;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

import java.io.File;

public class FirstLoginActivity extends BaseActivity {

	private static final String FIRST_LOGIN = "完成";
	private Account account;
	private ImageButton userAvatar;
	private EditText userNameText;
	private TextView userNameInfo;
	private Animation hintAnimation;
	private NickNameManager nickNameManager;
	private String imagePath;
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		// imagePath is restored first so a camera result arriving after the activity is recreated
		// can still find the photo.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("IMAGE_PATH");
		}
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.setting_user_name_and_avatar);

		account = (Account) getIntent().getSerializableExtra(
				"ACCOUNT");
		// The fallback account lets the later calls to getScreen_name and getDescription run when
		// no extra was passed.
		if (account == null) {
			// 以防空指针异常出现
			account = new Account();
		}
		userAvatar = (ImageButton) findViewById(R.id.user_avatar);
		aq.id(userAvatar).clicked(
				new EditUserAvatarClickListener(getSelf()));
		userNameText = (EditText) findViewById(R.id.user_name);
		// 不支持长按复制
		userNameText.setLongClickable(false);
		aq.id(userNameText).text(account.getScreen_name());
		userNameInfo = (TextView) findViewById(R.id.user_name_error);
		// The first avatar comes from the saved account rather than the intent's account, loaded
		// with the SD-card flag set.
		loadUserAvatar(Account.getSavedAccount().getProfile_image_url(), true);
		// This dialog serves the avatar upload. changeUserName overwrites the field with a new
		// dialog, so an upload started after a name submit gets that one instead.
		loadDialog = LoadingDialog.valueOf(getSelf(),
				R.string.update_avatar_ing);
		nickNameManager = new NickNameManager(userNameText);

		// 配置动画效果
		hintAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.hint_info);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this activity; the photo's path comes back with it.
		outState.putString("IMAGE_PATH", imagePath);
	}

	@Override
	public void onBackPressed() {
		// 不允许返回
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(FIRST_LOGIN).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals(FIRST_LOGIN)) {
			changeUserName();
		}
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
			// The length is counted after trimming. For example, "  abc " counts as 3 and fails
			// the minimum of 4.
			if (nickNameLength < 4 || nickNameLength > UpdateUserInfoActivity.NICK_NAME_MAX_LENGTH) {
				userNameInfo.setText(R.string.username_length_error);
				userNameInfo.startAnimation(hintAnimation);
			} else {
				// 用户名称包含非法字符
				if (!NickNameManager.isNickNameLegal(userName)) {
					userNameInfo.setText(R.string.setting_user_name_illegal);
					userNameInfo.startAnimation(hintAnimation);
				} else {
					// 开始提交数据
					loadDialog = LoadingDialog.valueOf(getSelf(),
							R.string.update_user_info_ing);
					APIRequest request = APIRequest.httpPostRequest();
					// The current description is sent back unchanged so that only the name is
					// updated.
					agent.updateUserInfo(userName, account.getDescription(),
							request, new APIAgent.BaseRequestFinishedListener(loadDialog) {
								@Override
								public void onError(AjaxStatus status) {
									// 错误提示，并且让弹出框消失
									loadDialog.dismiss();

									String errorMessage = status.getError();
									if (StringUtils.isNotEmpty(errorMessage)) {
										APIError error = APIError
												.parseJson(errorMessage);
										MyToast.toast(getSelf(),
												error.getMessage());
									}
								}

								@Override
								public void onResponse(APIRequest request,
										String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									ELog.d("编辑个人信息:" + jsonStr);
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

	/**
	 * An empty or null URL loads nothing, and the current image stays. The flag picks both the URL
	 * form from Account.getUserAvatarUrl and the AQuery call. The false path passes memCache and
	 * fileCache as false, so a freshly uploaded avatar is fetched from the network.
	 */
	private void loadUserAvatar(String avatarUrl, boolean loadFromSDcard) {
		if (StringUtils.isNotEmpty(avatarUrl)) {
			String url = Account.getUserAvatarUrl(avatarUrl, loadFromSDcard);
			if (loadFromSDcard) {
				aq.id(R.id.user_avatar).image(url);
			} else {
				aq.id(R.id.user_avatar).image(url, false, false);
			}
		}
	}

	/**
	 * 处理请求
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the camera branch sets this, and only when imagePath is non-empty; otherwise
		// nothing is cropped.
		Uri imageUri = null;
		switch (requestCode) {
		// Photo taken: a null intent is only logged. The file location comes from imagePath, which
		// setImagePath must have set before this result arrives (kept in the saved state).
		case ActivityExtras.REQUEST_CODE_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				if (null == data) {
					ELog.e("data intent is null!");
				}

				// 重新获取 imageUri
				if (StringUtils.isNotEmpty(imagePath)) {
					imageUri = Uri.fromFile(new File(imagePath));
				}

				// 开启图片裁剪页面
				if (null != imageUri)
					startImageCropActivity(imageUri);
			}
			break;
		case ActivityExtras.REQUEST_CODE_IMG_SELECTOR:
			if (resultCode == Activity.RESULT_OK) {
				// The picker's data URI goes straight to cropping; startImageCropActivity ignores
				// a null URI.
				startImageCropActivity(data.getData());
			}
			break;
		case ActivityExtras.REQUEST_CODE_IMAGE_CROP:
			if (resultCode == Activity.RESULT_OK) {
				// 根据照片URI获得照片路径
				String avatarPath = null;
				// The crop result carries the cropped image's URI in the intent's action string,
				// not in its data, so the action is parsed back into a Uri.
				if (StringUtils.isNotEmpty(data.getAction())) {
					avatarPath = getImagePathFromUri(Uri.parse(data.getAction()));
				}
				if (StringUtils.isNotEmpty(avatarPath)) {
					ELog.d("用户头像路径:" + avatarPath);

					// 上传头像到服务器
					APIRequest request = APIRequest.httpPostRequest();
					agent.uploadUserAvatar(avatarPath, request,
							new APIAgent.BaseRequestFinishedListener(loadDialog) {
								@Override
								public void onResponse(APIRequest request,
										String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									ELog.d("头像上传成功:" + jsonStr);
									MyToast.toast(getSelf(),
											R.string.update_avatar_success);
									// This local account shadows the field, so the field used for
									// the description on a later name submit is left as it was.
									Account account = Account
											.parseJson(jsonStr);
									Account.saveAccount(account);
									// Passing false makes loadUserAvatar skip AQuery's caches, so
									// the new image is shown rather than a cached old one.
									loadUserAvatar(account
											.getProfile_image_url(), false);
								}
							});
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Both camera and gallery results pass through here. The crop result then comes back to
	 * onActivityResult under REQUEST_CODE_IMAGE_CROP.
	 */
	private void startImageCropActivity(Uri sourceUri) {
		if (null != sourceUri) {
			Intent intent = new Intent();
			intent.setData(sourceUri);
			intent.setClass(this, CropImageActivity.class);
			this.startActivityForResult(intent,
					ActivityExtras.REQUEST_CODE_IMAGE_CROP);
		}
	}

	// 根据URI获取图片路径
	private String getImagePathFromUri(Uri uri) {
		String path = null;
		if (uri == null)
			return path;
		// Content URIs are resolved through MediaStore's DATA column. If the cursor has no rows
		// the result is null, and getColumnIndexOrThrow throws if the column is absent.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (null != cursor) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			path = uri.toString();
		}
		return path;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
