/*
 * Runs background work whose result reaches safePostExecute only when the task was not cancelled
 * and the Context is an Activity that is not finishing. It keeps its own dialog field and calls
 * the no-argument CommonTask constructor, so the parent's dialog field stays null and only these
 * overrides show and dismiss the dialog.
 */
package com.renvanex.reader.commons;

import android.app.Activity;
import android.content.Context;

import com.renvanex.reader.widgets.LoadingDialog;

/**
 * 
 * 防止在Activity处于finishing状态时处理结果的task
 */
public abstract class SafeAsyncTask<T> extends CommonTask<T> {

    private Context mContext;
    
    private LoadingDialog loadingDialog;

    public SafeAsyncTask(Context context) {
        this.mContext = context;
    }
    
    public SafeAsyncTask(Context context,LoadingDialog loadingDialog) {
        this(context);
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onPreExecute() {
    	// 只有当有Dialog,并且是在Activity环境中才显示等待对话框
        if ((this.mContext != null) && (mContext instanceof Activity) && (!((Activity)this.mContext).isFinishing()) && (this.loadingDialog != null)) {
        	this.loadingDialog.show();
        }
    }
    
    @Override
    protected void onPostExecute(Void result) {
        // If the task was cancelled, or the Context is null, not an Activity, or finishing,
        // neither the dismissal nor safePostExecute runs.
        if ((!isCancelled()) 
        		&& (this.mContext != null) 
        		&& (this.mContext instanceof Activity) 
        		&& (!((Activity)this.mContext).isFinishing())) {
        	
        	if(this.loadingDialog != null){
        		this.loadingDialog.dismiss();
        	}
            safePostExecute();
        }
		
    }
    
	@Override
	protected void onCancelled() {
		if(this.loadingDialog != null){
			this.loadingDialog.dismiss();
		}
	}

	/**
	 * 在任务结束且目标Activity未处于结束状态时，对数据进行额外的处理
	 */
	protected abstract void safePostExecute();
}
