package com.quararex.woa;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Shows a short toast and ignores any exception thrown while creating or showing it.
	 */
	public static void showToast(Context context, String text){
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Doesn't matter
		}
	}
}
