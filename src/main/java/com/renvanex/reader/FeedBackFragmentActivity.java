/*
 * Standalone activity version of the feedback form, with the same 300-character counter and a send
 * item in the action bar. onCreate must find both views before the watcher and counter are set up.
 * A successful send sets RESULT_OK and finishes. The up button hides the keyboard and finishes
 * without a result.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.utils.Utils;
import com.renvanex.reader.widgets.MyToast;

/**
 * @todo 反馈信息
 */
public class FeedBackFragmentActivity extends BaseActivity {
	
	private static final String FEED_BACK = "Feedback";
	public static final String FRAGMENT_TAG = "FeedBackFragment";
	private static final int MAX_LENGTH = 300;
	private TextView contentLimit;
	private EditText content;

	/**return {@link FeedBackFragmentActivity}*/
	public static FeedBackFragmentActivity newInstance() {
		return new FeedBackFragmentActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feed_back);
		contentLimit = (TextView) findViewById(R.id.feedback_limit);
		content = (EditText) findViewById(R.id.feedback_content);
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		initTextWatcher();
		setLimitText();
		showActionBar(R.string.user_feedback);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(FEED_BACK)
			.setIcon(R.drawable.actionbar_menu_feedback_selector)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both checks run for every item. The switch handles the up button by its id, then the
		// title comparison catches the send item, which was added without an id.
		switch (item.getItemId()) {
		case android.R.id.home:
			if(content != null){
				Utils.collapseSoftInput(content);
			}
			finish();
			break;
		default:
			break;
		}
		
		if(item.getTitle().equals(FEED_BACK)){
			feedBack();
		}
		return true;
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
		// Remaining is 300 minus the text length, so 290 typed characters show 10. The box takes
		// no more than 300, so the label ends at 0.
		int limitLength = MAX_LENGTH - content.getText().toString().length();
		if (limitLength > -1) {
			String limitString = getResources().getString(
					R.string.feedback_text_limit);
			contentLimit.setText(String.format(limitString,
					String.valueOf(limitLength)));
		}
	}

	private void feedBack() {
		String contentStr = content.getText().toString();
		Utils.collapseSoftInput(content);
        // Only non-blank text is sent, and it is sent untrimmed. When offline the screen and its
        // text stay for another try.
        if(StringUtils.isNotEmpty(contentStr.trim())){
			if(isNetAvailable()){
				agent.feedback(contentStr);
				MyToast.toast(getSelf(), R.string.feed_back_success);
				// A caller that started this screen for a result sees RESULT_OK only after a send.
				setResult(RESULT_OK);
				finish();
			}else{
				MyToast.netError();
			}
        } else{
			MyToast.toast(getSelf(),R.string.feed_back_must_not_empty);
		}
	}

}
