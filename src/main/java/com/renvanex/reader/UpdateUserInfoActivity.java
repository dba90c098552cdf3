/*
 * Edits the saved account's signature and posts it to the server. onResume loads the saved Account
 * and fills the field. The save button rejects an empty signature; otherwise it sends the
 * account's screen name and the new text as a POST. On reply it stores the returned account and
 * closes the screen. A focus listener swaps the field's background while it is being edited.
 */
package com.renvanex.reader;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

public class UpdateUserInfoActivity extends BaseActivity {

	public static final int NICK_NAME_MAX_LENGTH = 30;
	private EditText description;// 个性签名
	private Account account;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user_info);
		initBackBtn();
		setTopBarTitle(R.string.update_user_title);
		description = (EditText) findViewById(R.id.user_description);
		// Long-press on the signature field is turned off.
		description.setLongClickable(false);
		loadingDialog = LoadingDialog.valueOf(getSelf(), R.string.update_user_info_ing);

		initRightBtn(R.string.btn_save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = description.getText().toString();
				// Only an empty signature is rejected, and the request pairs the text with the
				// screen name of the account loaded in the latest onResume.
				if (StringUtils.isEmpty(desc)) {
					MyToast.toast(getSelf(), R.string.signatrue_must_not_empty);
				} else {
					// 更新用户信息接口
					agent.updateUserInfo(account.getScreen_name(), desc, APIRequest.httpPostRequest(),
							new APIAgent.BaseRequestFinishedListener(loadingDialog) {
								@Override
								public void onResponse(APIRequest request, String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									ELog.d("编辑个人信息:" + jsonStr);
									// The reply is parsed into a new Account and saved as the
									// stored one; the screen then finishes instead of refreshing
									// the field from it.
									Account account = Account.parseJson(jsonStr);
									Account.saveAccount(account);
									MyToast.toast(getSelf(), R.string.update_user_success);
									finish();
								}
							});
				}

			}
		});

		// Captured before the listener is set, while the field still has its layout background.
		final Drawable normalBackground = description.getBackground();
		description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The highlighted background shows while the field has focus; losing it puts the
				// field's own background back.
				if (hasFocus) {
					description.setBackgroundResource(R.drawable.edit_text_bg_h);
				} else {
					description.setBackgroundDrawable(normalBackground);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so any unsaved text in the field is replaced by the
		// saved description.
		account = Account.getSavedAccount();
		description.setText(account.getDescription());
	}

}
