/*
 * Saves lists as JSON text in a file under the app's files directory and reads them back into
 * typed lists. Both methods are static synchronized, so a save and a read never overlap within the
 * process.
 */
package com.renvanex.reader.utils;

import com.androidquery.util.AQUtility;
import com.renvanex.reader.ReaderApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CacheUtils {

	public static final String COLLECT_NEWS_LIST = "COLLECT_NEWS_LIST";

	public static synchronized <T> void save2CacheFile(String filename, List<T> list) {
		File file = AQUtility.getCacheFile(ReaderApplication.mApp.getFilesDir(), filename);
		ELog.d("保存到缓存文件:" + file.getAbsolutePath());
		try {
			if (file.exists()) {
				// An existing file is removed first. Any IOException here or in the write is only
				// logged, and the caller gets no signal that the save failed.
				FileUtils.forceDelete(file);
			}
			FileUtils.writeStringToFile(file, JSONUtil.toJson(list));
		} catch (IOException e) {
			ELog.e(e.getMessage());
		}
	}

	public static synchronized <T> List<T> getCachedList(String filename, Class<T> clazz) {
		File file = AQUtility.getCacheFile(ReaderApplication.mApp.getFilesDir(), filename);
		if (file != null && file.exists()) {
			try {
				String content = FileUtils.readFileToString(file);
				ELog.d(content);
				return JSONUtil.parseJSONArray(content, clazz);
			} catch (Exception e) {
				ELog.e(e.getMessage());
				// A missing file, or any read or parse failure, yields an empty list instead of an
				// exception.
				return new ArrayList<T>();
			}
		} else {
			return new ArrayList<T>();
		}
	}
}
