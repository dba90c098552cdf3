/*
 * Makes AQuery requests wait until a session exists before they run. auth fetches the session id
 * on a background thread. Then, on the main thread, it completes the request parameters, points
 * the callback at the rebuilt API URL and calls success so the held request goes ahead. Whether
 * authentication is needed comes from ReaderApplication.
 */
package com.renvanex.reader.aquery;

import android.content.Context;
import android.os.AsyncTask;

import com.androidquery.auth.AccountHandle;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIParams;

public class DaguanHandle extends AccountHandle {

	MyAQuery myAquery;
	Context context;
	APIParams params;
	AjaxCallback<String> defaultAjaxCallback;

	public DaguanHandle(APIParams params,AjaxCallback<String> defaultAjaxCallback,MyAQuery myAquery, Context context) {
		this.myAquery = myAquery;
		this.context = context;
		this.params=params;
		this.defaultAjaxCallback=defaultAjaxCallback;
	}

	@Override
	public boolean authenticated() {
		return ReaderApplication.isAuthenticated();
	}
	
	@Override
	protected void auth() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				APIAgent.ensureSessionId(myAquery);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				params.ensureNecessaryParams();
				// The URL is rebuilt after ensureNecessaryParams and before success, so the
				// request that resumes carries the parameters filled in once the session exists.
				defaultAjaxCallback.url(params.getAPIUrl());
				success(context);
			}
		}.execute();
	}
	
	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		// No response is ever treated as an expired session, and reauth also refuses, so a
		// finished request never starts a second login.
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

}
