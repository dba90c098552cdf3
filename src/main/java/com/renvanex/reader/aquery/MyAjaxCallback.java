/*
 * Makes datastoreGet answer every URL with one fixed string instead of a stored response.
 */
package com.renvanex.reader.aquery;

import com.androidquery.callback.AjaxCallback;

public class MyAjaxCallback extends AjaxCallback<String>{
	@Override
	protected String datastoreGet(String url) {
		//用户自己去实现数据库缓存
		return "自己去实现数据库缓存";
	}
}
