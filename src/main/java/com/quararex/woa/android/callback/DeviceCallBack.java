package com.quararex.woa.android.callback;

/**
 * Receives the result of a mobile-number lookup: the status code, its text and the number (null when
 * none was found).
 */
public abstract interface DeviceCallBack {
	public abstract void callBack(int code, String message, String mobileNo);
}
