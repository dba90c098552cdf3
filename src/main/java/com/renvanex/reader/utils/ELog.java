/*
 * Wraps android.util.Log so that every message is written under one shared tag that can be
 * changed. i and v always log, while d and e log only when ReaderApplication.SHOW_LOG is set; the
 * other helpers all go through d.
 */
package com.renvanex.reader.utils;

import android.util.Log;

import com.renvanex.reader.ReaderApplication;

import java.util.List;

/**
 * 打印信息
 */
public class ELog {
	/**
	 * Static and mutable: setTag changes the tag for every later call from any class.
	 */
	private static String LOG_TAG = "DAGUAN";

	public static void setTag(String tag) {
		LOG_TAG = tag;
	}

	public static void i(String text) {
		Log.i(LOG_TAG, text);
	}

	public static void v(String text) {
		Log.v(LOG_TAG, text);
	}

	public static void d(String text) {
		if (ReaderApplication.SHOW_LOG) {
			Thread ct = Thread.currentThread();
			StackTraceElement ste = ct.getStackTrace()[3];
			String className = ste.getClassName();
			String methodName = ste.getMethodName();
			String now = DateTimeUtils.getDateTime(System.currentTimeMillis());
			Log.d(LOG_TAG, text);
		}
	}

	public static <T> void d(T t) {
		// t must be non-null, because toString is called on it.
		d(t.toString());
	}

	public static String dStr(String tag, String text) {
		d(tag + ":" + text);
		return text;
	}

	public static void e(String text) {
		if (ReaderApplication.SHOW_LOG) {
		Thread ct = Thread.currentThread();
		// Frame 3 of the current thread's stack is reported as the caller in the message prefix,
		// together with the thread name and id. Wrapping e inside another helper changes which
		// frame that is.
		StackTraceElement ste = ct.getStackTrace()[3];
		String className = ste.getClassName();
		String methodName = ste.getMethodName();
		Log.e(LOG_TAG,ct.getName() + "(" + ct.getId() + ")--" + className + "::" + methodName + " - " + text);
		}
	}

	public static <T> void list(List<T> list) {
		if (list.isEmpty()) {
			ELog.d("该集合没有数据");
		}
		for (T t : list) {
			ELog.d(t.toString());
		}
	}

	public static final void countExecuteTime(long start) {
		long end = System.currentTimeMillis();
		ELog.d("这次http请求消时:" + (end - start)
				+ "ms");
	}
}
