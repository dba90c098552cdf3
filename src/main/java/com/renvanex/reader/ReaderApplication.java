/*
 * Sets up the whole process: it publishes itself in the static mApp, reads SHOW_LOG from manifest
 * meta-data, and points AQuery's debug logging and file cache at an app directory. Static helpers
 * choose that directory (/renvanex/reader/ on external storage when it is mounted, otherwise the
 * internal cache), clear the caches, and report login state from the session id.
 */
package com.renvanex.reader;

import android.app.Application;
import android.os.Environment;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ReaderApplication extends Application {
	/**
	 * Set first in onCreate; static helpers and the settings enums use it, so they cannot run
	 * before that.
	 */
	public static ReaderApplication mApp;
	public static boolean SHOW_LOG;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		setAppDebug();
		AQUtility.setDebug(SHOW_LOG);
		File cacheDir = getAppCacheDir();
		ELog.d("全局的缓存地址是:"+cacheDir.getAbsolutePath());
		AQUtility.setCacheDir(cacheDir);
	}
	
	private void setAppDebug() {
		Object debug = ResourceReader.readMeta(mApp, "SHOW_LOG");
		// A missing or non-Boolean meta value turns logging on.
		if (debug instanceof Boolean) {
			SHOW_LOG = (Boolean)ResourceReader.readMeta(mApp, "SHOW_LOG");
		} else {
			SHOW_LOG = true;
		}
		ELog.d("是否输出日志:"+SHOW_LOG);
	}
	
	public static boolean isAuthenticated() {
		String sessionId = DaguanSession.getSessionId();
		return StringUtils.isNotEmpty(sessionId);
	}
	
	public final static String SP_NAME = "DAGUAN_SP";
	final public static String OUR_SD_DIR = "/renvanex/reader/";
	public static File getAppCacheDir() {
		String sdPath = getSDPath();
		File file;
		// A null or empty path means storage is not mounted, so the internal cache is used
		// instead.
		if (StringUtils.isNotEmpty(sdPath)) {
			String cacheDir = getSDPath() +OUR_SD_DIR;
			file = new File(cacheDir);
		} else {
			file = mApp.getCacheDir();
		}
		return file;
	}
	
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
	
	public static void clearCache() {
		File appCacheDir = getAppCacheDir();
		// After AQuery cleans the app cache directory, the internal cache directory is deleted
		// entirely; an IO failure is only printed.
		AQUtility.cleanCache(appCacheDir, 0, 0);
		try {
			FileUtils.deleteDirectory(mApp.getCacheDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops AQuery's in-memory bitmap cache when memory is low.
		BitmapAjaxCallback.clearCache();
	}
}
