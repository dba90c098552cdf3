package com.renvanex.reader.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

//是否在后台运行
public class AppStatusService extends Service {
	/**
	 * Written by the polling thread and read by SessionService's heartbeat task, so it lags the
	 * real state by up to one second.
	 */
	public static boolean isAppOnForeground=false;
	private ActivityManager activityManager;
    private String packageName;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
		// Every start command spawns another endless polling thread; the loop ends only when the
		// sleep is interrupted.
		new Thread(){
			@Override
			public void run() {
				try {
					while(true){
						Thread.sleep(1000);
						if(isAppOnForeground()){
							isAppOnForeground =true;
						}else{
							isAppOnForeground =false;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
    private boolean isAppOnForeground() {
    	boolean ret=false;
        // Only a process whose name equals the package name and whose importance is foreground
        // counts; null from the system means not foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return ret;
        }
       
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
               ret=true;
               break;
            }
        }
        return ret;
    }
}
