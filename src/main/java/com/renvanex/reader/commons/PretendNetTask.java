/*
 * Simulates a slow operation by sleeping delayTime ms off the UI thread. Afterwards it runs the
 * inherited dialog dismissal and then calls doTask on the UI thread.
 */
package com.renvanex.reader.commons;

import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.widgets.LoadingDialog;

/**
 * 使用线程睡眠来模拟需要响应一段时间的任务，
 * 使用CommonTask就可以显示等待对话框防止客户进行
 * 下一步动作
 */
public abstract class PretendNetTask extends CommonTask<Void> {

	public static final int DEFAULT_DELAY_TIME = 500;
	
	public PretendNetTask(LoadingDialog loadingDialog,int delayTime){
		super(loadingDialog);
		this.delayTime = delayTime;
	}
	
	public PretendNetTask(int delayTime){
		this.delayTime = delayTime;
	}
	
    /**
     * 模拟网络操作，使任务阻塞delayTime的时间 <br>
     */
	private int delayTime;
	
	@Override
	protected Void doInBackground(Void... params) {

		try {
			// 模拟耗时操作
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and is only logged; onPostExecute still runs
			// doTask afterwards.
			ELog.e(e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		doTask();
	}
	
	/**
	 * 用于模拟网络请求结束之后对数据的处理。
	 * 例如：对网络请求的图片进行显示
	 */
	protected abstract void doTask();
}
