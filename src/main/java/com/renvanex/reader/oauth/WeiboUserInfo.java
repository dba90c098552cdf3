/*
 * User-info record used for every platform. Static helpers route by type string (SINA, QWEIBO,
 * SNDA) to the matching Spkeys slot and store the current login type.
 */
package com.renvanex.reader.oauth;

import com.renvanex.reader.commons.Spkeys;

/**
 * 第三方平台(新浪微博 SINA、腾讯微博 QWEIBO、盛大 SNDA)的用户信息，绑定账号时提交给服务器
 */
public class WeiboUserInfo {

	private String accessToken;
	private String userId;
	private String screenName;
	private String profileImageUrl;

	/**
	 * 当前登录所用的平台类型
	 */
	public static String getType() {
		return Spkeys.getWeiboUserType();
	}

	/**
	 * Only the stored type string changes; the saved per-platform records are untouched.
	 */
	public static void setType(String type) {
		Spkeys.setWeiboUserType(type);
	}

	/**
	 * 当前登录平台的名称，未用第三方平台登录时为空
	 */
	public static String getTypeName() {
		String type = getType();
		if ("SINA".equals(type)) {
			return "新浪微博";
		}
		if ("QWEIBO".equals(type)) {
			return "腾讯微博";
		}
		if ("SNDA".equals(type)) {
			return "盛大账号";
		}
		// Any other value, including null, gives an empty name.
		return "";
	}

	/**
	 * An unknown type is ignored and nothing is saved.
	 */
	public static void saveUserInfo(String type, WeiboUserInfo userInfo) {
		if ("SINA".equals(type)) {
			Spkeys.setSinaUserInfo(userInfo);
		} else if ("QWEIBO".equals(type)) {
			Spkeys.setTencentUserInfo(userInfo);
		} else if ("SNDA".equals(type)) {
			Spkeys.setSNDAUserInfo(userInfo);
		}
	}

	public static WeiboUserInfo getSavedUserInfo(String type) {
		if ("SINA".equals(type)) {
			return Spkeys.getSinaUserInfo();
		}
		if ("QWEIBO".equals(type)) {
			return Spkeys.getTencentUserInfo();
		}
		if ("SNDA".equals(type)) {
			return Spkeys.getSNDAUserInfo();
		}
		// Unlike getTypeName, an unknown type here gives null, so callers must check the result.
		return null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 这些平台都用OAuth2授权，没有 token secret
	 */
	public String getTokenSecret() {
		return null;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
}
