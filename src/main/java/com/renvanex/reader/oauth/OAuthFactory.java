/*
 * Maps a platform type to its OAuth object.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;

/**
 * 按平台类型取得OAuth授权对象
 */
public class OAuthFactory {

	public static OAuth getInstance(OauthButton.OauthType type, Activity ctx) {
		switch (type) {
		case WEIBO:
			return new WeiboOAuth(ctx);
		case SNDA:
			return new SndaAccountManager(ctx);
		default:
			// TENCENT_WEIBO and QQ_ZONE both land here; the passed type tells them apart.
			return new TencentOAuth(ctx, type);
		}
	}
}
