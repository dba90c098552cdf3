/*
 * Keeps a process-wide flag saying whether this app's own process is in the foreground. A
 * background thread refreshes it once per second while the service runs, by matching the activity
 * manager's running processes against the package name. Other code, such as the heartbeat service,
 * reads the static flag instead of querying the system itself.
 */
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
	 * Starts false and changes only after the first one-second poll; nothing resets it, so it
	 * keeps its last value once the service is destroyed.
	 */
	public static boolean isAppOnForeground=false;
	private ActivityManager activityManager;
    private String packageName;
    private Thread pollThread;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
		// One polling thread per service; later start commands find it running. The loop ends
		// when onDestroy interrupts the sleep.
		if (pollThread != null) {
			return super.onStartCommand(intent, flags, startId);
		}
		pollThread = new Thread(){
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
		};
		pollThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pollThread != null) {
			pollThread.interrupt();
		}
	}
	
    private boolean isAppOnForeground() {
    	boolean ret=false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list the app is treated as being in the background.
        if (appProcesses == null) {
            return ret;
        }
       
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both tests must hold: a process named with a suffix such as the package plus
            // ":remote" does not match, and a visible but not foreground process counts as
            // background.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
               ret=true;
               break;
            }
        }
        return ret;
    }
}
