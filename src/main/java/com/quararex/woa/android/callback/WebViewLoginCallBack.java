/*
 * Receives a login result as a status and text.
 */
package com.quararex.woa.android.callback;

public abstract interface WebViewLoginCallBack {

	public abstract void callback(int status, String text);
}
