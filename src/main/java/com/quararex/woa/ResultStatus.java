/*
 * Holds a public code, message and detail. The shorter constructors fill any missing text from
 * OpenAPI.getStatusText for the code.
 */
package com.quararex.woa;

import com.quararex.woa.android.OpenAPI;

/**
 * 状态码及其描述
 */
public class ResultStatus {

    /**错误代码*/
	public int code;
	/**错误消息*/
	public String message;
	/**错误详细描述*/
	public String detail;
	
	/**
	 * Both message and detail receive the same status text for this code.
	 */
	public ResultStatus(int code)
	{
		this.message = "";
		this.detail = "";
		this.code = code;
		this.message = OpenAPI.getStatusText(this.code);
		this.detail = OpenAPI.getStatusText(this.code);
	}
	
	/**
	 * Only detail is looked up; the given message is kept as passed, even if null.
	 */
	public ResultStatus(int code,String message)
	{
		this.message = "";
		this.detail = "";
		this.code = code;
		this.message = message;
		this.detail = OpenAPI.getStatusText(this.code);
	}
	
	public ResultStatus(int code,String message,String detail)
	{
		this.message = "";
		this.detail = "";
		this.code = code;
		this.message = message;
		this.detail = detail;
	}

}
