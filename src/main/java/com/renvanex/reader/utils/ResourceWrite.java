package com.renvanex.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.reader.ReaderApplication;

/**
 * Static helpers that write to SharedPreferences, by default the "DAGUAN_SP" file that
 * ResourceReader reads.
 */
public abstract class ResourceWrite {

	public static final void remove(String key) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor eidtor = sp.edit();
		eidtor.remove(key);
		// commit writes synchronously on the calling thread.
		eidtor.commit();
	}

	/**
	 * 将数据写入，DAGUAN_SP SharePreferences 中
	 *
	 * @param key
	 *            数据写入的key
	 * @param value
	 *            写入的value 值
	 */
	public static final void write2sp(String key, Object value) {
		write2sp(ReaderApplication.mApp, "DAGUAN_SP", key, value);
	}

	/**
	 * 将数据写入到SharedPreferences 中
	 *
	 * @param context
	 *            上下文
	 * @param spName
	 *            保存的sp名称
	 * @param key
	 *            数据写入的key
	 * @param value
	 *            写入的value 值
	 */
	public static final void write2sp(Context context, String spName, String key, Object value) {
		
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor eidtor = sp.edit();
		if (value instanceof Integer) {
			Integer tmp = ((Integer) value).intValue();
			eidtor.putInt(key, tmp);

		} else if (value instanceof String) {
			String tmp = String.valueOf(value);
			eidtor.putString(key, tmp);

		} else if (value instanceof Double) {
			// A Double is narrowed to float through its string form, so precision is lost, e.g.
			// 0.1d is stored as 0.1f.
			float tmp = Float.parseFloat(String.valueOf(value));
			eidtor.putFloat(key, tmp);

		} else if (value instanceof Float) {
			float tmp = ((Float) value).floatValue();
			eidtor.putFloat(key, tmp);

		} else if (value instanceof Boolean) {
			Boolean tmp = ((Boolean) value).booleanValue();
			eidtor.putBoolean(key, tmp);

		} else if (value instanceof Long) {
			Long tmp = ((Long) value).longValue();
			eidtor.putLong(key, tmp);
		} else {
			// Null or any unsupported type removes the key rather than storing it.
			eidtor.remove(key);
		}
		eidtor.commit();
	}
}
