/*
 * Sends a session keep-alive request to the server every five minutes while the app is in the
 * foreground. A single-thread scheduler runs the heartbeat task. The task reads the flag kept by
 * AppStatusService and skips the request when the flag is false. Destroying the service stops the
 * scheduler.
 */
package com.renvanex.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.utils.ELog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SessionService extends Service { 

	
	public class  CreateSessionTask implements Runnable{
		@Override
		public void run() {
			// The flag stays false unless AppStatusService is running, so without it no heartbeat
			// is ever sent.
			if(AppStatusService.isAppOnForeground){
				ELog.d("应用在前台运行,发送心跳信息");
				sendSessionNoop();
			}
			
		}

	}
	private ScheduledExecutorService mExecutorService;
	private ScheduledFuture<?> mHeartbeat;
	/**
	 * Counted in seconds, per the TimeUnit passed when scheduling: 300 s gives one heartbeat every
	 * five minutes.
	 */
	private final long INTERVAL_TIME = 300; 

	protected MyAQuery aq;
	protected APIAgent agent;
	@Override
	public void onCreate() {
		super.onCreate();
		aq = new MyAQuery(this);
		agent = APIAgent.newInstance(aq,this);
		mExecutorService = Executors.newScheduledThreadPool(1);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow also cancels the periodic heartbeat, so no request is started after
		// destruction.
		mExecutorService.shutdownNow();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command schedules the heartbeat; later starts find it running.
		// The first one runs immediately.
		if (mHeartbeat == null) {
			mHeartbeat = mExecutorService.scheduleAtFixedRate(
					new CreateSessionTask(), 0, INTERVAL_TIME,
					TimeUnit.SECONDS);
		}
		// If the process is killed, the system restarts the service with the same intent, which
		// schedules the heartbeat on the new instance.
		return START_REDELIVER_INTENT;
	}
	
	private void sendSessionNoop(){
		agent.sessionNoop(new APIAgent.BaseRequestFinishedListener(){
			@Override
			public void onError(AjaxStatus status) {
				// Failures are only logged; the next scheduled tick simply tries again.
				ELog.e("心跳SERVICE:ERROR");
			}

			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				super.onResponse(request, jsonStr, status);
				ELog.d(jsonStr);
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
