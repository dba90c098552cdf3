/*
 * Holder for the openid and access_token from QQ login. It is saved through Spkeys and read by
 * TencentOAuth for both Tencent Weibo and QQ Zone.
 */
package com.renvanex.reader.oauth;

/**
 * QQ授权得到的令牌，腾讯微博和QQ空间共用
 */
public class TencentAccessToken {

	private String openId;
	private String accessToken;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
