/*
 * Adds a resource-format helper to the commons-lang string helpers it extends.
 */
package com.renvanex.reader.utils;

import android.content.Context;

/**
 * 字符串工具，判空等方法来自commons-lang
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 将value填入字符串资源resId的占位符(%s)
	 */
	public static String getReplaceString(Context context, int resId, String value) {
		return context.getString(resId, value);
	}
}
