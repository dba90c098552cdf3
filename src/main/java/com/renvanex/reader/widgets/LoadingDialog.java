/*
 * A Dialog that shows a loading message from the loading_dialog layout. The message given to a
 * constructor goes into the text view in onCreate, which runs on the first show, so textView stays
 * null until then. After that the setText methods change the text, and setText with a resource id
 * also dismisses the dialog one second later.
 */
package com.renvanex.reader.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.renvanex.reader.R;

public class LoadingDialog extends Dialog {
	/**
	 * Delay in milliseconds before setText(int) dismisses the dialog.
	 */
	private final static int DELAY_SHOW_TIME = 1000;

	private TextView textView;

	private String mLoadingMsg = null;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context, int theme, int resId) {
		super(context, theme);
		this.mLoadingMsg = context.getString(resId);
	}

	public LoadingDialog(Context context, int theme, String msg) {
		super(context, theme);
		this.mLoadingMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		textView = (TextView) findViewById(R.id.text_loading);
		// A null message, from the two-argument constructor, leaves the text empty.
		textView.setText(mLoadingMsg);
	}

	/**
	 * @see #LoadingDialog(Context, int, String)
	 * @param resId
	 *            字符串在资源文件中的ID
	 */
	public void setLoadingTextAndShow(int resId) {
		// show comes first because it triggers onCreate, which sets textView.
		this.show();
		textView.setText(resId);
	}

	public void setText(String msg) {
		textView.setText(msg);
	}

	public void setText(int resId) {
		textView.setText(resId);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.this.dismiss();
			}
		}, DELAY_SHOW_TIME);
	}

	/**
	 * 获取默认风格、默认提示信息的对话框
	 *
	 * @param context
	 *            上下文
	 * @return
	 */
	public static LoadingDialog getDefault(Context context) {
		return new LoadingDialog(context, R.style.no_frame_dialog,
				R.string.loading);
	}

	public static LoadingDialog valueOf(Context context, int resId) {
		return new LoadingDialog(context, R.style.no_frame_dialog, resId);
	}
}
