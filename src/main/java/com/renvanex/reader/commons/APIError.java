package com.renvanex.reader.commons;

import com.alibaba.fastjson.JSON;
import com.renvanex.reader.model.AbstractModel;

/**
 * 接口错误信息，服务器错误返回格式：{"error":{"code":n,"message":"..."}}
 */
public class APIError extends AbstractModel<APIError> {

	private int code;
	private String message;

	/**
	 * 解析整个错误返回内容，取出其中的error对象
	 */
	public static APIError parseJson(String jsonStr) {
		return new APIError().parseJsonStr(JSON.parseObject(jsonStr).getString("error"));
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Class<APIError> getEntityClass() {
		return APIError.class;
	}
}
