/*
 * Caps nickname length on an EditText through a TextWatcher that the caller must attach, and
 * checks the allowed characters with a regex.
 */
package com.renvanex.reader.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.renvanex.reader.UpdateUserInfoActivity;

/**
 * 昵称输入：限制长度，检查字符
 */
public class NickNameManager {

	private EditText nickNameText;

	private TextWatcher nickNameTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 超出最大长度的部分截掉
			if (s.length() > UpdateUserInfoActivity.NICK_NAME_MAX_LENGTH) {
				// If this watcher is attached to the same field, setText runs it again, and that
				// pass finds the text within the cap and stops; the cursor then goes to the end.
				nickNameText.setText(s.subSequence(0, UpdateUserInfoActivity.NICK_NAME_MAX_LENGTH));
				nickNameText.setSelection(UpdateUserInfoActivity.NICK_NAME_MAX_LENGTH);
			}
		}
	};

	public NickNameManager(EditText nickNameText) {
		this.nickNameText = nickNameText;
	}

	public TextWatcher getNickNameTextWatcher() {
		return nickNameTextWatcher;
	}

	/**
	 * 昵称只能由中文、字母、数字、下划线和减号组成
	 */
	public static boolean isNickNameLegal(String nickName) {
		// An empty string fails the + quantifier, and a null argument throws.
		return nickName.matches("[\\u4e00-\\u9fa5\\w-]+");
	}
}
