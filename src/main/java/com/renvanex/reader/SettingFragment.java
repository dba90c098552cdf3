/*
 * Holds a fragment form of the settings screen: it inflates its layout, fills labels for font
 * size, reading mode, version and cache size, and shows the login state. Taps open other screens.
 * Reading mode, text size and about are opened for a result, and any RESULT_OK coming back re-runs
 * initSettingInfo on the kept root view. The login button doubles as logout. updateLoginStatus
 * refreshes the name, description and button text together and is called at setup and after
 * logout.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.SafeAsyncTask;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.utils.Utils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

/**
 * “ 设置” Fragment
 * 
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	public static final String FRAGMENT_TAG = "SettingFragment";
	
	/**
	 * One request code is shared by every launch that asks for a result. onActivityResult switches
	 * only on the result code.
	 */
	private static final int SET_RESULT = 0;
	
	private TextView userName;
	private TextView loginDesc;
	private TextView loginBtn;
	private View loginLayout;
	private TextView readModelText;
	private TextView fontSizeText;
	private TextView VersionInfoText;
	private TextView cacheSizeText;

	/**
	 * Kept so onActivityResult can pass the same root view back into initSettingInfo.
	 */
	private View mFragmentView;
	
	
	public static SettingFragment newInstance() {
		return new SettingFragment();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		mFragmentView = inflater.inflate(R.layout.fragment_setting, null);
		
		// initLayout must run first, because it binds the TextViews that initSettingInfo writes
		// into.
		initLayout(mFragmentView);
		
		initSettingInfo(mFragmentView);
		
		return mFragmentView;
	}


	

	private void initLayout(View view) {
		userName = (TextView)view.findViewById(R.id.user_name);
		loginDesc = (TextView)view.findViewById(R.id.login_desc);
		readModelText = (TextView)view.findViewById(R.id.read_model);
		VersionInfoText = (TextView)view.findViewById(R.id.version_info);
		cacheSizeText = (TextView)view.findViewById(R.id.cache_size);	
		loginBtn =  (TextView) view.findViewById(R.id.login_btn);
		fontSizeText = (TextView) view.findViewById(R.id.text_size_info);
		loginLayout = view.findViewById(R.id.login_layout);
		
		loginBtn.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		
		view.findViewById(R.id.clear_cache_layout).setOnClickListener(this);
		view.findViewById(R.id.read_model_setting_layout).setOnClickListener(this);
		view.findViewById(R.id.read_textsize_setting_layout).setOnClickListener(this);
		view.findViewById(R.id.user_feedback_layout).setOnClickListener(this);
		view.findViewById(R.id.about_us_layout).setOnClickListener(this);
		
		updateLoginStatus();

	}

	
	private void initSettingInfo(View view) {
		
		// The font size is shown as its raw string, while the other labels go through a string
		// template.
		String fontSize = ReadTextSizeActivity.TextSize.getTextSize().toString();
		fontSizeText.setText(fontSize);
		
		String readModel = ReadModeActivity.ReadModel.getInstance().toString();
		readModelText.setText(StringUtils.getReplaceString(getSelf(), R.string.read_model_setting_info, readModel));

		String version = ResourceReader.readAppVersion(getSelf());
		VersionInfoText.setText(StringUtils.getReplaceString(getSelf(), R.string.version_check_info, version));
		
		showCacheSize();
			
	}
	
	private void showCacheSize(){
		// No normalisation of "0…" sizes is done here, unlike the activity version.
		String cacheSize = Utils.getCacheSize(getActivity());
		cacheSizeText.setText(StringUtils.getReplaceString(getSelf(), R.string.clear_cache_info, cacheSize));
	}
	
	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		Account account = Account.getSavedAccount();
		// The screen name is always shown when logged in. The login type goes into loginDesc only
		// when it is non-empty, and otherwise loginDesc keeps its previous text.
		if (Account.isLogin()) {
			String typeName = WeiboUserInfo.getTypeName();
			if(StringUtils.isNotEmpty(typeName)){
				aq.id(userName).text(account.getScreen_name());
				aq.id(loginDesc).text(typeName);
			}else{
				aq.id(userName).text(account.getScreen_name());
			}
			
		} else {
			aq.id(userName).text(R.string.please_login_in);
			aq.id(loginDesc).text(R.string.login_desc);
		}
	}
	
	private void updateLoginBtn(){
		if(Account.isLogin()){
			loginBtn.setText(R.string.logout);
		}else{
			loginBtn.setText(R.string.login);
		}
	}



	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch(id){
			// 清理缓存
			case R.id.clear_cache_layout: 
				clearCache();
				break; 
			// 阅读模式
			case R.id.read_model_setting_layout: 
				Intent readModeIntent = new Intent(getSelf(), ReadModeActivity.class);
				startActivityForResult(readModeIntent,SET_RESULT);
				break; 
			// 正文字体大小
			case R.id.read_textsize_setting_layout: 
				Intent readTextsizeIntent = new Intent(getSelf(), ReadTextSizeActivity.class);
				startActivityForResult(readTextsizeIntent,SET_RESULT);
				break; 
			// 用户反馈
			case R.id.user_feedback_layout:
				Intent intent = new Intent(getActivity(),FeedBackFragmentActivity.class);
				startActivity(intent);
				break;
			// 关于我们
			case R.id.about_us_layout:
				Intent aboutUsIntent = new Intent(getSelf(), AboutUsActivity.class);
				startActivityForResult(aboutUsIntent,SET_RESULT);
				break;
			case R.id.login_layout:
				// This row only opens login while logged out. The button below also handles
				// logout.
				if(!Account.isLogin()){
					Intent login = new Intent(getActivity(),LoginFragmentActivity.class);
					startActivity(login);
				}
				break;
			case R.id.login_btn:
				if(!Account.isLogin()){
					Intent login = new Intent(getActivity(),LoginFragmentActivity.class);
					startActivity(login);
				}else{
					logout();
				}
				break;
		}
		
	}

	
	private void clearCache() {
		LoadingDialog loadDialog = LoadingDialog.valueOf(getSelf(), R.string.clear_cache_ing);
		// SafeAsyncTask takes the activity and the loading dialog. safePostExecute refreshes the
		// cache label after clearing.
		new SafeAsyncTask<Void>(getActivity(),loadDialog) {
			@Override
			protected Void doInBackground(Void... arg0) {
				ReaderApplication.clearCache();
				return null;
			}

			@Override
			protected void safePostExecute(){
				showCacheSize();
			}
			
		}.execute();

	}
	
	
	private void logout() {
		if (isNetAvailable()) {
			agent.getSessionId(new APIAgent.GetSessionCallback() {
				@Override
				public void success() {
					Intent logoutSuccessBroadcast = new Intent(
							"BROADCAST_LOGOUT_SUCCESS");
					// The reply can come after the user left this screen and the fragment was
					// detached, so the broadcast and toasts go through the application.
					ReaderApplication.mApp.sendBroadcast(logoutSuccessBroadcast);
					// Resets the name, description and button text to their logged-out values,
					// assuming the logout step has cleared the login state.
					updateLoginStatus();
					MyToast.toast(ReaderApplication.mApp, R.string.logout_success);
				}
				@Override
				public void fail() {
					MyToast.toast(ReaderApplication.mApp, R.string.logout_fail);
				}
			});
		} else {
			MyToast.netError();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever screen it comes from, refreshes all setting labels. Other result
		// codes are ignored.
		switch(resultCode){
			case Activity.RESULT_OK:
				initSettingInfo(mFragmentView);
				break;

		}
	}
	
	
	/**
	 * Called from initLayout and after a successful logout. Being public lets the host refresh it
	 * as well.
	 */
	public void updateLoginStatus(){
		updateUserInfo();
		updateLoginBtn();
	}
	
	
}
