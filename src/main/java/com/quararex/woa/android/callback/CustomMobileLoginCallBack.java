package com.quararex.woa.android.callback;

/**
 * Receives the result of the phone-number and verification-code dialogs.
 */
public abstract interface CustomMobileLoginCallBack {
	public abstract void callBack(int resultState, String loginResultJson, String serviceName, String flowId);
}
