/*
 * Small UI and storage helpers: one reports the app's cache size as display text, and two show or
 * hide the soft keyboard for an EditText. The keyboard helpers use the InputMethodManager from the
 * field's own context, and the show path is delayed through a Handler.
 */
package com.renvanex.reader.utils;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvanex.reader.ReaderApplication;

import java.io.File;

import org.apache.commons.io.FileUtils;

public final class Utils {

	/**
	 * 获取当前应用占用磁盘缓存大小
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getCacheSize(Context mContext) {
		String totalNum = null;
		File localDir = mContext.getCacheDir();
		File sdDir = ReaderApplication.getAppCacheDir();
		// The external cache is added only when it exists and is a different directory from the
		// internal one, so the same folder is not counted twice.
		if (sdDir.exists() && (!localDir.equals(sdDir))) {
			long localSize = FileUtils.sizeOfDirectory(localDir);
			long sdSize = FileUtils.sizeOfDirectory(sdDir);
			ELog.d("本机内存:" + localSize + ",SD卡内存:" + sdSize);
			// byteCountToDisplaySize rounds down to whole units, so 1536 bytes shows as "1 KB".
			totalNum = FileUtils.byteCountToDisplaySize(localSize + sdSize);
		} else {
			long localSize = FileUtils.sizeOfDirectory(localDir);
			totalNum = FileUtils.byteCountToDisplaySize(localSize);
		}
		// Only a total of zero gives "0 bytes" here, since sizes below 1 KB print as a byte count;
		// that case is shown as "0KB".
		if (totalNum.startsWith("0")) {
			totalNum = "0KB";
		}

		ELog.d("内存占用:" + totalNum);
		return totalNum;
	}
	
	/**
	 * 显示软键盘
	 * @param input 输入框
	 */
	public static void showSoftInput(final EditText input){
		// new Handler() binds to the calling thread's Looper, so this must be called from a looper
		// thread, normally the UI thread; the body runs 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The focusable flags are set first because requestFocus does nothing on a view
				// that can't take focus in touch mode.
				input.setFocusable(true);
				input.setFocusableInTouchMode(true);
				input.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) input.getContext().
						 getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.showSoftInput(input, 0);
			}
		}, 500);
	}
	
	/**
	 * 关闭软键盘
	 * @param input 输入框
	 */
	public static void collapseSoftInput(EditText input){
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no window token, as when the field is detached, nothing is hidden.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
