/*
 * Settings screen for the reading font size, with large, middle and small rows that act as a radio
 * group. Two lookup tables are used: a clicked row id maps to its check icon id, and that icon id
 * maps to a TextSize. onClick goes through both tables, saves the choice and redraws the icons.
 * TextSize saves its choice in shared preferences as its localized label, and gives a
 * density-scaled size string and a fixed sp size.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.ResourceWrite;

public class ReadTextSizeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Keyed by check-icon view id; its keys are also the icons setChecked redraws.
	 */
	SparseArray<TextSize> textSizeArray;
	/**
	 * Maps each row layout id to the id of its check icon.
	 */
	SparseIntArray layoutArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_textsize);
		initLayout();
		// Must run before onResume, which uses textSizeArray through setChecked.
		initArrays();
	}
	
	private void initArrays(){
		textSizeArray = new SparseArray<TextSize>(3);
		textSizeArray.append(R.id.font_large_checked, TextSize.LARGE);
		textSizeArray.append(R.id.font_middle_checked, TextSize.NORMAL);
		textSizeArray.append(R.id.font_small_checked, TextSize.SMALL);
		layoutArray = new SparseIntArray(3);
		layoutArray.append(R.id.font_large_layout, R.id.font_large_checked);
		layoutArray.append(R.id.font_middle_layout, R.id.font_middle_checked);
		layoutArray.append(R.id.font_small_layout, R.id.font_small_checked);
	}
	
	private void initLayout() {
		showActionBar(R.string.read_textsize_setting);
		aq.id(R.id.font_large_layout).clicked(this);
		aq.id(R.id.font_middle_layout).clicked(this);
		aq.id(R.id.font_small_layout).clicked(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TextSize textSize = TextSize.getTextSize();
		setChecked(textSize);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int layoutId = v.getId();
		// Two lookups, for example font_large_layout gives font_large_checked, which gives LARGE.
		int checkId = layoutArray.get(layoutId);
		TextSize textSize = textSizeArray.get(checkId);
		TextSize.setTextSize(textSize);
		setChecked(textSize);
	}
	
	private void setChecked(TextSize textSize){
		// Only the icon whose TextSize equals the argument is checked; all others are cleared.
		for (int i = 0; i < textSizeArray.size(); i++) {
			int key = textSizeArray.keyAt(i);
			if (textSizeArray.valueAt(i).equals(textSize)) {
				((ImageButton) findViewById(key)).setImageResource(R.drawable.checkbox_icon_checked);
			} else {
				((ImageButton) findViewById(key)).setImageResource(R.drawable.checkbox_icon_unchecked);
			}
		}
	}

	public static enum TextSize {
		/**
		 * The first number is scaled by screen density in getFontSize; the second is returned
		 * unchanged by getSpSize.
		 */
		LARGE( R.string.font_large,30.0f,20.0f),
		NORMAL(R.string.font_middle,25.0f,18.0f),
		SMALL(R.string.font_small,20.0f,16.0f);
		
		public final static String TEXT_SIZE = "TEXT_SIZE";
		
		/**
		 * Used when nothing is stored or the stored label matches no value.
		 */
		private static final TextSize DEFAULT_TEXTSIZE = NORMAL;  
		
		private int resId;
		private float fontSize;	
		private float spSize;
		
		TextSize(int resId,float fontSize,float spSize){
			this.resId = resId;
			this.fontSize = fontSize;
			this.spSize = spSize;
		}
		
		/**
		 * The localized label is both the shown name and the value saved in preferences.
		 */
		public String getValue() {
			return ReaderApplication.mApp.getString(resId);
		}
		public static TextSize geEnum(String value) {
			for (TextSize v : values()) {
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
		
		public String getFontSize(){
			ResourceReader.ScreenInfo screenInfo = ResourceReader.readScreenInfo(ReaderApplication.mApp);
			float density = screenInfo.density;
			// Example: NORMAL on a screen with density 2.0 gives 25.0 × 2.0, returned as "50.0".
			return String.valueOf(this.fontSize * density);
		}
		public float getSpSize(){
			return spSize;
		}
		
		public static TextSize getTextSize() {
			// Read again on every call, since nothing is cached here.
			String textSizeStr = ResourceReader.readString(TEXT_SIZE);
			TextSize ts = geEnum(textSizeStr);
			if (ts == null) {
				ts = DEFAULT_TEXTSIZE;
			}
			return ts;
		}
		public static void setTextSize(TextSize textSize) {
			// Only saves the choice; the screen redraws itself separately through setChecked.
			ResourceWrite.write2sp(TEXT_SIZE, textSize.toString());
		}
	}
}
