/*
 * Turns a JSON reply into an About holding a status code, a message and a nested Result with
 * licence and contact strings (QQ, WEBSITE, WECHAT). parseJson is the only code that fills it. The
 * inherited AbstractModel plumbing uses getEntityClass to store it and reload it by class name.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.utils.ELog;

import org.json.JSONObject;

/**
 * 关于
 */
public class About extends AbstractModel<About>{
	
	private int code;
	private String msg;
	private Result result;
	
	public static About parseJson(String data){
		About about = new About();
		
		try {
			Result result = new Result();
			JSONObject json = new JSONObject(data);
			about.setCode(json.optInt("code"));
			about.setMsg(json.optString("msg"));
			// When the reply has no "result" object, optJSONObject gives null and the next line
			// throws. The catch logs it, and the About is returned with code and msg set but
			// result left null.
			JSONObject resultObj=json.optJSONObject("result");
			result.setLICENSE(resultObj.optString("LICENSE"));
			result.setQQ(resultObj.optString("QQ"));
			result.setWEBSITE(resultObj.optString("WEBSITE"));
			result.setWECHAT(resultObj.optString("WECHAT"));
			about.setResult(result);
		} catch (Exception e) {
			ELog.e(e.getMessage());
		}
		
		return about;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	@Override
	public Class<About> getEntityClass() {
		return About.class;
	}
	
	public static class Result extends BaseModel{
		private String LICENSE;
		private String QQ;
		private String WEBSITE;
		private String WECHAT;
		public String getLICENSE() {
			return LICENSE;
		}
		public void setLICENSE(String lICENSE) {
			LICENSE = lICENSE;
		}
		public String getQQ() {
			return QQ;
		}
		public void setQQ(String qQ) {
			QQ = qQ;
		}
		public String getWEBSITE() {
			return WEBSITE;
		}
		public void setWEBSITE(String wEBSITE) {
			WEBSITE = wEBSITE;
		}
		public String getWECHAT() {
			return WECHAT;
		}
		public void setWECHAT(String wECHAT) {
			WECHAT = wECHAT;
		}
		
	}
}
