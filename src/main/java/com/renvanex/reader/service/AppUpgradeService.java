/*
 * Downloads the APK named by the start intent into the app cache directory through AQuery. It then
 * either broadcasts the file path or logs the failing status code.
 */
package com.renvanex.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.ActivityExtras;
import com.renvanex.reader.utils.ELog;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 应用升级：下载启动时给出的downloadUrl，完成后广播BROADCAST_UPGRADE_APP，由首页安装
 */
public class AppUpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String downloadUrl = intent.getStringExtra("downloadUrl");
		// Fixed file name, so each download replaces the previous package.
		File target = new File(ReaderApplication.getAppCacheDir(), "reader.apk");
		// AQuery would hand back an existing target file instead of downloading again
		FileUtils.deleteQuietly(target);
		new MyAQuery(this).download(downloadUrl, target, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				// A null file means the download failed, and no broadcast is sent.
				if (file != null) {
					Intent upgradeIntent = new Intent(ActivityExtras.BROADCAST_UPGRADE_APP);
					upgradeIntent.putExtra(ActivityExtras.UPGRADE_APP_PATH, file.getAbsolutePath());
					sendBroadcast(upgradeIntent);
				} else {
					ELog.d("升级包下载失败:" + status.getCode());
				}
				// Called on both outcomes so the service does not stay started after the download
				// ends.
				stopSelf();
			}
		});
		// If the process is killed, the system does not restart the service to redo the download.
		return START_NOT_STICKY;
	}
}
