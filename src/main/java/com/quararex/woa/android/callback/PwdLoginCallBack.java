package com.quararex.woa.android.callback;

/**
 * Receives the result of a name, code or custom-field login; result is the server's login reply JSON
 * (with "sessionId") on success and null otherwise.
 */
public abstract interface PwdLoginCallBack {
	public abstract void callBack(int code, String message, String result);
}
