/*
 * Writes or removes values in private SharedPreferences, by default the "DAGUAN_SP" file reached
 * through ReaderApplication.mApp, which ResourceReader's no-Context readers read back. write2sp
 * picks the editor call from the runtime type of the value, and each change is saved with a
 * synchronous commit before the method returns.
 */
package com.renvanex.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.reader.ReaderApplication;

public abstract class ResourceWrite {

	public static final void remove(String key) {
		SharedPreferences sp = ReaderApplication.mApp.getSharedPreferences(
				"DAGUAN_SP", Context.MODE_PRIVATE);
		SharedPreferences.Editor eidtor = sp.edit();
		eidtor.remove(key);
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
		// The type checks run in this order, and each supported type maps to the matching typed
		// put.
		if (value instanceof Integer) {
			eidtor.putInt(key, ((Integer) value).intValue());

		} else if (value instanceof String) {
			eidtor.putString(key, String.valueOf(value));

		} else if (value instanceof Double) {
			// A Double goes through its string form into a float, losing precision or range: 0.1
			// is stored as 0.1f, and 1e40 parses to Float Infinity.
			eidtor.putFloat(key, Float.parseFloat(String.valueOf(value)));

		} else if (value instanceof Float) {
			eidtor.putFloat(key, ((Float) value).floatValue());

		} else if (value instanceof Boolean) {
			eidtor.putBoolean(key, ((Boolean) value).booleanValue());

		} else if (value instanceof Long) {
			eidtor.putLong(key, ((Long) value).longValue());
		} else {
			// A null value or any other type, such as a Short, removes the key instead of storing
			// it, so write2sp(key, null) deletes.
			eidtor.remove(key);
		}
		eidtor.commit();
	}
}
