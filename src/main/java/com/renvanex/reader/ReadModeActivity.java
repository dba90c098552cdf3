/*
 * Settings screen for choosing between picture mode and text-only reading mode, shown as two
 * mutually exclusive check icons. onResume shows the stored mode, and a click on either row
 * updates both icons and saves the choice through ReadModel.setReadMode. ReadModel keeps the
 * choice both in a static cached instance and in shared preferences under READ_MODE, stored as the
 * mode's localized label. showPic lets other code ask whether images should be shown.
 */
package com.renvanex.reader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.ResourceWrite;
import com.renvanex.reader.widgets.CheckImageButton;

public class ReadModeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton picMode,textMode;
	private CheckImageButton picModeBtn,textModeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_mode);
		initLayout();
	}
	
	private void initLayout() {
		showActionBar(R.string.read_model_setting);
		aq.id(R.id.pic_mode_layout).clicked(this);
		aq.id(R.id.text_mode_layout).clicked(this);
		picMode = (ImageButton) findViewById(R.id.pic_checked);
		textMode = (ImageButton) findViewById(R.id.text_checked);
		
		picModeBtn = new CheckImageButton(picMode, R.drawable.checkbox_icon_checked,R.drawable.checkbox_icon_unchecked);
		textModeBtn = new CheckImageButton(textMode, R.drawable.checkbox_icon_checked,R.drawable.checkbox_icon_unchecked);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads preferences directly instead of the cached instance; it never returns null, so
		// exactly one of the two checks below matches.
		ReadModel readModel = ReadModel.getReadMode();
		if (readModel.equals(ReadModel.PIC_MODEL)) {
			picModeChecked();
		}
		if (readModel.equals(ReadModel.TEXT_MODEL)){
			textModeChecked();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_OK is set for both home and back, so the calling screen gets the same result
			// either way.
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		// Consumes every menu item, without passing it to the superclass.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_mode_layout:
		// A click on a row or on its own check icon selects the same mode.
		case R.id.pic_checked:
			picModeChecked();
			break;
		case R.id.text_mode_layout:
		case R.id.text_checked:
			textModeChecked();
			break;

		default:
			break;
		}
	}
	
	private void textModeChecked(){
		picModeBtn.setChecked(false);
		textModeBtn.setChecked(true);
		ReadModel.setReadMode(ReadModel.TEXT_MODEL,getSelf());
	}
	
	private void picModeChecked(){
		picModeBtn.setChecked(true);
		textModeBtn.setChecked(false);
		ReadModel.setReadMode(ReadModel.PIC_MODEL,getSelf());
	}
	
	public static enum ReadModel {
		PIC_MODEL(R.string.pic_model),
		TEXT_MODEL(R.string.text_model);
	
		public final static String READ_MODE = "READ_MODE";
		public static ReadModel getInstance() {
			// Filled from preferences on first use; after that, setReadMode keeps it current.
			if (instance == null) {
				instance = getReadMode();
			}
			return instance;
		}
		ReadModel(int resId) {
			this.resId = resId;
		}
		public int resId;
		private String getValue() {  
			// The stored value is this localized text, so a stored label only matches while the
			// app shows the same language.
			return ReaderApplication.mApp.getString(resId);
		}
		private static ReadModel geEnum(String value) {
			for (ReadModel v : values()) {
				if (value.equalsIgnoreCase(v.getValue())) {
					return v;
				}
			}
			return null;
		}
		@Override
		public String toString() {
			return getValue();
		}
		private static ReadModel getReadMode() {
			String readModeStr = ResourceReader.readString(READ_MODE);
			ReadModel rm = geEnum(readModeStr);
			// A missing or unmatched stored value falls back to picture mode.
			if (rm == null) {
				rm = PIC_MODEL;
			}
			return rm;
		}
		private static ReadModel instance;
		public static void setReadMode(ReadModel readMode, Context context) {
			// The cache is updated before writing, so showPic sees the new mode at once.
			instance = readMode;
			ResourceWrite.write2sp(READ_MODE, readMode.toString());
		}
		public static boolean showPic() {
			// Any mode other than TEXT_MODEL means pictures are shown.
			return !getInstance().equals(TEXT_MODEL);
		}
	}
}
