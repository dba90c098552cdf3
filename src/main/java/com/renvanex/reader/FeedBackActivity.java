/*
 * Screen for typing feedback, with a live count of remaining characters and a submit button in the
 * top bar. Each text change refreshes the counter. Submit sends non-blank text when online and
 * closes the screen. Leaving with any text typed first asks for confirmation through the
 * SHOW_DIALOG dialog.
 */
package com.renvanex.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvanex.reader.base.activity.BaseGestureActivity;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;

/**
 * @todo 反馈信息
 */
public class FeedBackActivity extends BaseGestureActivity implements View.OnClickListener{
	private static final int MAX_LENGTH = 500;
	private final int SHOW_DIALOG = 1;
	private TextView contentLimit;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initLayout();
	}
	
	private void initLayout(){
		initBackBtn(this);
		setTopBarTitle(R.string.user_feedback);
		initRightBtn(R.string.btn_submit, this);

		contentLimit = (TextView) findViewById(R.id.feedback_limit);
		content = (EditText) findViewById(R.id.feedback_content);
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
        showSoftInput(content);
		initTextWatcher();
		setLimitText();
	}
	
	private void initTextWatcher() {
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setLimitText();
			}
		});
	}

	private void setLimitText() {
        // Remaining is 500 minus the text length, so 120 typed characters show 380. The box takes
        // no more than 500, so the label ends at 0.
        int limitLength = MAX_LENGTH - content.getText().toString().length();
        if (limitLength > -1) {
            String limitString = getResources().getString(R.string.feedback_text_limit);
            contentLimit.setText(String.format(limitString, String.valueOf(limitLength)));
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button goes through onBackPressed, so it gets the same discard
			// confirmation.
			onBackPressed();
			break;
		case R.id.btn_right:
			feedBack();
			break;
		default:
			break;
		}
	}

	private void feedBack() {
        String contentStr = content.getText().toString();
		// The blank check uses the trimmed text, but the untrimmed text is what gets sent.
		if (StringUtils.isNotEmpty(contentStr.trim())) {
			if (isNetAvailable()) {
				// The success toast and finish follow the call directly; no reply is checked here.
				agent.feedback(contentStr);
				MyToast.toast(getSelf(), R.string.feed_back_success);
				finish();
			} else {
				MyToast.netError();
			}
		} else {
			MyToast.toast(getSelf(), R.string.feed_back_must_not_empty);
		}
	}

	/** 显示对话框  */
	@Override
	public void onBackPressed() {
		// No trim here, so text of only spaces still triggers the confirmation dialog.
		if(StringUtils.isNotEmpty(content.getText().toString())){
			showDialog(SHOW_DIALOG);
		}else{
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not checked, so every dialog requested from this activity is the discard
		// confirmation.
		AlertDialog.Builder builder = new AlertDialog.Builder(getSelf());
		builder.setTitle("是否放弃已输入内容？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	@Override
	public void flingLeft() {
	}
	
	@Override
	public void flingRight() {
		// A right fling finishes directly and skips the confirmation that onBackPressed applies.
		finish();
	}

}
