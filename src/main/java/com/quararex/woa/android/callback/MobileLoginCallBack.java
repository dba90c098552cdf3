package com.quararex.woa.android.callback;

/**
 * Receives the result of a phone-number (SMS) login; result is the server's login reply JSON on success.
 */
public abstract interface MobileLoginCallBack {
	public abstract void callBack(int code, String message, String result);
}
