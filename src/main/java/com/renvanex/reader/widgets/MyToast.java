/*
 * Shows short toasts whose view is a plain TextView built in code: white 15 sp text with 15 px
 * padding on the black_80 colour. Each public method ends in the String overload of
 * showCustomToast, which does nothing when the context is null.
 */
package com.renvanex.reader.widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.renvanex.reader.R;
import com.renvanex.reader.ReaderApplication;

public abstract class MyToast {

	public static void toast(Context context, String msg) {
		showCustomToast(context, msg);
	}

	public static void toast(Context context, int resId) {
		showCustomToast(context, context.getResources().getString(resId));
	}

	/**
	 * 网络错误提示
	 */
	public static void netError() {
		// Uses the application context, so it works without an activity.
		showCustomToast(ReaderApplication.mApp, R.string.net_error);
	}
	
	private static void showCustomToast(Context context, int resId) {
		showCustomToast(context, context.getResources().getString(resId));
	}

	private static void showCustomToast(Context context, String msg) {
		if(context != null){
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			TextView tv = new TextView(context);
			tv.setBackgroundColor(context.getResources().getColor(R.color.black_80));
			tv.setPadding(15, 15, 15, 15);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(15f);
			tv.setText(msg);
			toast.setView(tv);
			toast.show();
		}
	}
}
