/*
 * Wraps AsyncTask so that an optional LoadingDialog is shown on the UI thread before the
 * background work and dismissed after it finishes or is cancelled. Subclasses supply
 * doInBackground with parameters of type T and return no progress or result value.
 */
package com.renvanex.reader.commons;

import android.os.AsyncTask;

import com.renvanex.reader.widgets.LoadingDialog;

/**
 * 长时间耗时的线程任务
 * 对耗时的线程任务再封装一次
 * 
 *
 * @param <T>
 */
public abstract class CommonTask<T> extends AsyncTask<T, Void, Void> {
	
	/**
	 * 构建需要等待对话框的线程任务
	 * @param loadingDialog
	 */
	public CommonTask(LoadingDialog loadingDialog){
		this.loadingDialog = loadingDialog;
	}
	
	/**
	 * 构建一个无需展示等待对话框的线程任务
	 */
	public CommonTask(){
		
	}
	
	/**
	 * Null when built with the no-argument constructor, in which case no dialog is shown or
	 * dismissed.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.loadingDialog != null){
			this.loadingDialog.show();
		}
	}

	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(this.loadingDialog != null){
			this.loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(this.loadingDialog != null){
			this.loadingDialog.dismiss();
		}
	}
}
