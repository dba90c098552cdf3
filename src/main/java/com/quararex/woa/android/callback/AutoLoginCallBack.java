package com.quararex.woa.android.callback;

/**
 * Receives the result of an automatic login.
 */
public abstract interface AutoLoginCallBack {
	public abstract void callBack(int code, String message, String encUuid);
}
