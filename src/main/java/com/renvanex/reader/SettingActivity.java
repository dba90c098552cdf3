/*
 * Runs the settings screen, which shows the cache size, reading mode, app version and login state,
 * and sends each tapped row to its own screen or action. The version check and the upgrade dialog
 * share versionInfo: the response callback replaces it, and onCreateDialog then reads its version,
 * feature text and download URL. Changing the avatar runs in steps through onActivityResult: a
 * gallery pick or camera shot goes to the crop screen, and the crop result is uploaded, saved as
 * the account and reloaded without the cache. The login receiver is registered in initLayout and
 * unregistered in onDestroy. imagePath is kept in the saved instance state so the camera step can
 * still find its file after the activity is recreated.
 */
package com.renvanex.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.ActivityExtras;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.commons.CommonTask;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.VersionInfo;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

import java.io.File;

/**
 * “ 设置” Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Toggle image for the news detail bottom bar setting. It is redrawn from Spkeys on each
	 * resume and after each tap.
	 */
	private ImageButton newsDetailMenuShow;

	/**
	 * File path of the photo for the camera step. setImagePath writes it, onCreate restores it
	 * from saved state, and only the camera branch of onActivityResult reads it to build the crop
	 * input.
	 */
	private String imagePath;

	/**
	 * Dialog id passed to showDialog. onCreateDialog ignores the id and always builds the upgrade
	 * dialog.
	 */
	private static final int SHOW_UPGRADE_DIALOG = 1;
	/**
	 * Replaced by the parsed result of each version check. onCreateDialog reads it when it builds
	 * the dialog.
	 */
	private VersionInfo versionInfo = new VersionInfo();

	private LoginBroadCastReceiver loginBroadCastReceiver;
	/**
	 * Loading dialog given to the avatar upload listener. clearCache uses its own local dialog
	 * instead.
	 */
	private LoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Restored before initLayout, so a camera result that arrives after recreation still finds
		// the photo path.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("IMAGE_PATH");
		}
		initLayout();
	}

	private void initLayout() {
		
		initBackBtn();
		setTopBarTitle(R.string.setting);

		aq.id(R.id.clear_cache_layout).clicked(this);
		aq.id(R.id.read_model_setting_layout).clicked(this);
		aq.id(R.id.read_textsize_setting_layout).clicked(this);
		aq.id(R.id.user_feedback_layout).clicked(this);
		aq.id(R.id.about_us_layout).clicked(this);
		aq.id(R.id.version_check_layout).clicked(this);
		aq.id(R.id.user_login_layout).clicked(this);
		aq.id(R.id.btn_login).clicked(this);
		aq.id(R.id.btn_logout).clicked(this);
		aq.id(R.id.user_name).clicked(this);
		aq.id(R.id.user_desc).clicked(this);

		aq.id(R.id.user_avatar).clicked(
				new EditUserAvatarClickListener(getSelf()));

		// 图文详情页导航条状态
		newsDetailMenuShow = (ImageButton) findViewById(R.id.news_detail_menu_show_btn);
		newsDetailMenuShow.setOnClickListener(this);

		loadDialog = LoadingDialog.valueOf(getSelf(), R.string.update_avatar_ing);
		// The first load uses the cached avatar. Later reloads after login or upload skip the
		// cache.
		loadUserAvatar(Account.getSavedAccount().getProfile_image_url(), true);
		initBroadCastReceiver();
	}

	private void initBroadCastReceiver() {
		loginBroadCastReceiver = new LoginBroadCastReceiver();
		// The action string here must match the one used when a successful login is broadcast.
		// Otherwise the avatar is not refreshed.
		registerBroadcastReceiver(loginBroadCastReceiver,
				"BROADCAST_LOGIN_SUCCESS");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every label is rebuilt on resume because the read mode, user info and login screens
		// opened from here change these values while this screen is paused.
		setCacheSize();
		setNewsDetailMenuShow();
		String readModel = ReadModeActivity.ReadModel.getInstance().toString();
		aq.id(R.id.read_model).text(
				StringUtils.getReplaceString(getSelf(),
						R.string.read_model_setting_info, readModel));

		String version = ResourceReader.readAppVersion(getSelf());
		aq.id(R.id.version_info).text(
				StringUtils.getReplaceString(getSelf(),
						R.string.version_check_info, version));

		Account account = Account.getSavedAccount();
		// Login state decides which of the two layouts is visible. The name is set only when it is
		// non-empty, so the layout's default text stays otherwise. An empty description shows a
		// prompt to update user info instead.
		if (Account.isLogin()) {
			aq.id(R.id.user_logout_layout).visible();
			aq.id(R.id.user_login_layout).gone();
			String userName = account.getScreen_name();
			String userDesc = account.getDescription();
			if (StringUtils.isNotEmpty(userName)) {
				aq.id(R.id.user_name).text(userName);
			}
			if (StringUtils.isNotEmpty(userDesc)) {
				aq.id(R.id.user_desc).text(userDesc);
			} else {
				aq.id(R.id.user_desc).text(R.string.please_update_user_info);
			}
		} else {
			aq.id(R.id.user_logout_layout).gone();
			aq.id(R.id.user_login_layout).visible();
		}
	}

	/**
	 * 
	 * 加载用户头像
	 * 
	 * @param userAvatar
	 * @param fromCache
	 */
	private void loadUserAvatar(String userAvatar, boolean fromCache) {
		// With an empty URL nothing is loaded, and the current image stays.
		if (StringUtils.isNotEmpty(userAvatar)) {
			String userAvatarUrl = Account.getUserAvatarUrl(userAvatar,
					fromCache);
			ELog.d("用户头像地址:" + userAvatarUrl);
			if (fromCache) {
				ELog.d("从缓存中获取用户头像");
				aq.id(R.id.user_avatar).image(userAvatarUrl);
			} else {
				ELog.d("重新获取缓存头像");
				// In AQuery, image(url, false, false) turns off both the memory cache and the file
				// cache, so the avatar is fetched again from the network.
				aq.id(R.id.user_avatar).image(userAvatarUrl, false, false);
			}
		}
	}

	private void setNewsDetailMenuShow() {
		if (Spkeys.isShowNewsDetailBottomBar()) {
			newsDetailMenuShow.setImageResource(R.drawable.btn_on);
		} else {
			newsDetailMenuShow.setImageResource(R.drawable.btn_off);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadCastReceiver.
		unregisterReceiver(loginBroadCastReceiver);
	}

	private void setCacheSize() {
		String cacheSize = getCacheSize();
		// Any size string that starts with "0" is shown as "0KB". For example, "0.00MB" becomes
		// "0KB".
		if (cacheSize.startsWith("0")) {
			cacheSize = "0KB";
		}
		aq.id(R.id.cache_size).text(
				StringUtils.getReplaceString(getSelf(),
						R.string.clear_cache_info, cacheSize));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清理缓存
		case R.id.clear_cache_layout:
			clearCache();
			break;
		// 阅读模式
		case R.id.read_model_setting_layout:
			Intent readModeIntent = new Intent(getSelf(),
					ReadModeActivity.class);
			startActivity(readModeIntent);
			break;
		// 正文字体大小
		case R.id.read_textsize_setting_layout:
			Intent readTextsizeIntent = new Intent(getSelf(),
					ReadTextSizeActivity.class);
			startActivity(readTextsizeIntent);
			break;
		// 图文详情菜单选项
		case R.id.news_detail_menu_show_btn:
			boolean isShowNewsDetailBottomBar = Spkeys
					.isShowNewsDetailBottomBar();
			// The stored flag is flipped first, and then the image is redrawn from the new value.
			Spkeys.setShowNewsDetailBottomBar(!isShowNewsDetailBottomBar);
			setNewsDetailMenuShow();
			break;
		// 用户反馈
		case R.id.user_feedback_layout:
			Intent feedBackIntent = new Intent(getSelf(), FeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		// 关于我们
		case R.id.about_us_layout:
			Intent aboutIntent = new Intent(getSelf(), AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		// 版本检查
		case R.id.version_check_layout:
			versionCheck();
			break;
		// 跳转到登录页面
		case R.id.btn_login:
			toLogin();
			break;
		// 用户登录
		case R.id.user_login_layout:
			toLogin();
			break;
		// 退出登录
		case R.id.btn_logout:
			// Logout goes through getSessionId. Only on success is the logout broadcast sent, the
			// login layout shown again and the avatar reset to the default drawable.
			if (isNetAvailable()) {
				agent.getSessionId(new APIAgent.GetSessionCallback() {
					@Override
					public void success() {
						Intent logoutSuccessBroadcast = new Intent(
								"BROADCAST_LOGOUT_SUCCESS");
						sendBroadcast(logoutSuccessBroadcast);
						aq.id(R.id.user_logout_layout).gone();
						aq.id(R.id.user_login_layout).visible();
						aq.id(R.id.user_avatar).image(R.drawable.user_avatar);
					}
					@Override
					public void fail() {
						MyToast.toast(getSelf(), R.string.logout_fail);
					}
				});
			} else {
				MyToast.netError();
			}
			break;
		// 更新用户信息
		case R.id.user_name:
			updateUserInfo();
			break;
		// 更新用户信息
		case R.id.user_desc:
			updateUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 版本检查
	 */
	private void versionCheck() {

		// The toast appears at once, before the asynchronous request returns.
		MyToast.toast(getSelf(), R.string.version_checking);

		agent.versionCheck(new APIAgent.BaseRequestFinishedListener() {
			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				// parseJsonStr returns the object that is kept, so the dialog sees the latest
				// response.
				versionInfo = versionInfo.parseJsonStr(jsonStr);
				ELog.d("版本信息:" + versionInfo);
				if (versionInfo.hasNewVersion()) {
					// The null args mean the dialog is built only from the versionInfo field.
					showDialog(SHOW_UPGRADE_DIALOG, null);
				} else {
					MyToast.toast(getSelf(), R.string.no_new_version);
				}
			}

			@Override
			public void onError(AjaxStatus status) {
				// Errors are only logged. The user sees no message after the "checking" toast.
				ELog.d("版本升级接口失败:" + status.getError());
			}
		});
	}

	/**
	 * 创建版本更新对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Both id and args are ignored, so every dialog id produces this upgrade dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("版本更新:" + versionInfo.getVersion())
				.setMessage(Html.fromHtml(versionInfo.getFeatures()))
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownloadApk(versionInfo.getDownload_url());
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		return builder.create();
	}

	/**
	 * 更新用户
	 */
	private void updateUserInfo() {
		Intent updateUserInfoIntent = new Intent(getSelf(),
				UpdateUserInfoActivity.class);
		startActivity(updateUserInfoIntent);
	}

	/**
	 * 用户登录
	 */
	private void toLogin() {
		Intent loginIntent = new Intent(getSelf(), LoginActivity.class);
		this.startActivity(loginIntent);
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// This local dialog hides the loadDialog field, which stays reserved for the avatar
		// upload.
		LoadingDialog loadDialog = LoadingDialog.valueOf(getSelf(),
				R.string.clear_cache_ing);

		new CommonTask<Void>(loadDialog) {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Runs on the background thread. onPostExecute then calls setCacheSize on the UI
				// thread so the label shows the new size.
				ReaderApplication.clearCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				setCacheSize();
			}

		}.execute();

	}

	/**
	 * 处理相册选图、拍照和裁剪页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// The three request codes form one chain. Both the gallery and the camera feed
		// REQUEST_CODE_IMAGE_CROP, and only that branch uploads.
		switch (requestCode) {
		// 相册选图
		case ActivityExtras.REQUEST_CODE_IMG_SELECTOR:
			if (resultCode == RESULT_OK) {
				// The gallery returns the chosen image's Uri as the result data.
				Uri originalUri = result.getData();
				startImageCropActivity(originalUri);
			}
			break;
		// 拍照
		case ActivityExtras.REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				Uri takePhotoUri = null;
				// The camera's result intent may be null. This is only logged, because the photo
				// is found through imagePath instead.
				if (result == null) {
					ELog.e("data intent is null!");
				}
				if (StringUtils.isNotEmpty(imagePath)) {
					takePhotoUri = Uri.fromFile(new File(imagePath));
				}
				if (takePhotoUri != null) {
					startImageCropActivity(takePhotoUri);
				}
			}
			break;
		// 裁剪完成
		case ActivityExtras.REQUEST_CODE_IMAGE_CROP:
			if (resultCode == RESULT_OK) {
				String userAvatarPath = null;
				// The crop screen returns its output location in the intent's action string. It is
				// parsed as a Uri and resolved to a file path before upload.
				if (StringUtils.isNotEmpty(result.getAction())) {
					userAvatarPath = getImagePathFromUri(Uri.parse(result
							.getAction()));
				}
				if (StringUtils.isNotEmpty(userAvatarPath)) {
					ELog.d("用户头像路径:" + userAvatarPath);
					// A successful upload parses the returned account, saves it and reloads the
					// avatar with fromCache false so the new image appears.
					APIRequest request = APIRequest.httpPostRequest();
					agent.uploadUserAvatar(userAvatarPath, request,
							new APIAgent.BaseRequestFinishedListener(loadDialog) {
								@Override
								public void onResponse(APIRequest request,
										String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									ELog.d("头像上传成功:" + jsonStr);
									MyToast.toast(getSelf(),
											R.string.update_avatar_success);
									Account account = Account
											.parseJson(jsonStr);
									Account.saveAccount(account);
									loadUserAvatar(
											account.getProfile_image_url(),
											false);
								}
							});
				}
			}
			break;
		}
	}

	/**
	 * 启动图像裁剪页面
	 * 
	 * @param uri
	 */
	private void startImageCropActivity(Uri uri) {
		// A null Uri starts nothing.
		if (uri != null) {
			Intent intent = new Intent();
			intent.setData(uri);
			intent.setClass(this, CropImageActivity.class);
			startActivityForResult(intent, ActivityExtras.REQUEST_CODE_IMAGE_CROP);
		}
	}

	private String getImagePathFromUri(Uri uri) {
		String filePath = null;
		if (uri != null) {
			// The Uri is queried for the MediaStore DATA column. If the query returns a null
			// cursor, the Uri's string form is used as the path. An empty cursor leaves the path
			// null. getColumnIndexOrThrow throws if the column is absent.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				int idx = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(idx);
				}
				cursor.close();
			} else {
				filePath = uri.toString();
			}
		}
		return filePath;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this activity; the photo's path comes back with it.
		outState.putString("IMAGE_PATH", imagePath);
	}

	/**
	 * Sets the photo path that the camera branch of onActivityResult later reads.
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * An inner class so it can call loadUserAvatar. It skips the cache because the freshly saved
	 * account may have a new image URL.
	 */
	class LoginBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadUserAvatar(Account.getSavedAccount().getProfile_image_url(),
					false);
		}
	}

}
