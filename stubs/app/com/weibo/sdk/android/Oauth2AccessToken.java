// Stand-in for the Sina Weibo Android SDK v2 (com.weibo.sdk.android.Oauth2AccessToken), which no registry
// serves: the token the API classes are built with (the stand-in APIs need nothing from it).
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	public Oauth2AccessToken(String token) {
	}
}
