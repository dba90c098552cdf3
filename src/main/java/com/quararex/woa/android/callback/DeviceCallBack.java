package com.quararex.woa.android.callback;

/**
 * Receives a numeric style code plus two strings from device operations.
 */
public abstract interface DeviceCallBack {
	public abstract void callBack(int style, String extra, String html);
}
