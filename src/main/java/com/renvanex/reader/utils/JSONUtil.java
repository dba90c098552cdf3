/*
 * Converts between JSON text and Java objects with fastjson. The org.json overloads serialize
 * their argument with toString and then reuse the String paths.
 */
package com.renvanex.reader.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JSONUtil {

	public static <T> List<T> parseJSONArray(JSONArray array, Class<T> clazz) {
		return parseArray(array.toString(), clazz);
	}

	public static <T> List<T> parseJSONArray(String array, Class<T> clazz) {
		return parseArray(array, clazz);
	}

	public static <T> T parseJSONObject(JSONObject object, Class<T> clazz) {
		return fromJson(object.toString(), clazz);
	}

	public static <T> T parseJSONObject(String json, Class<T> clazz) {
		if (StringUtils.isNotEmpty(json)) {
			return fromJson(json, clazz);
		} else {
			try {
				// Empty text gives a new instance from the type's accessible no-argument
				// constructor instead of a parse. If that fails, the stack trace is printed and
				// null is returned.
				return (T) Class.forName(clazz.getName()).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static String toJson(Object target) {
		return JSON.toJSONString(target);
	}

	private static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	private static <T> T fromJson(String json, TypeReference<T> type) {
		return JSON.parseObject(json, type);
	}

	private static <T> List<T> parseArray(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}

}
