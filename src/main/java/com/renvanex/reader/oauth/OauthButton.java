/*
 * Ties a share-target button's selected state to a per-platform preference key built from the enum
 * name. The platform's OAuth object handles authorization.
 */
package com.renvanex.reader.oauth;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.renvanex.reader.commons.Spkeys;

/**
 * 转发页上的分享目标按钮：点击打开或关闭向该平台分享(按下状态即打开)，未授权时先去授权，
 * 授权成功的广播到达后由页面调 setAuthSuccessStatus() 打开
 */
public class OauthButton implements View.OnClickListener {

	public enum OauthType {
		WEIBO, TENCENT_WEIBO, QQ_ZONE, SNDA
	}

	private ImageButton button;
	private OauthType type;
	private OAuth oauth;

	public OauthButton(ImageButton button, OauthType type, Activity ctx) {
		this.button = button;
		this.type = type;
		oauth = OAuthFactory.getInstance(type, ctx);
		button.setOnClickListener(this);
		button.setSelected(isOpenShare());
	}

	public OAuth getOauth() {
		return oauth;
	}

	/**
	 * 已授权且打开了分享
	 */
	public boolean isOpenShare() {
		// A stored open flag counts only while the platform is still authorized, so logging out
		// turns sharing off without touching the flag.
		return oauth.isAuthed() && Spkeys.isOpenShare("OPEN_SHARE_" + type.name());
	}

	public void setAuthSuccessStatus() {
		setOpenShare(true);
	}

	public void retweet(RetweetContent content) {
		oauth.retweet(content);
	}

	@Override
	public void onClick(View v) {
		// Three cases: open becomes closed, authorized but closed becomes open, and unauthorized
		// starts authorization with no state change yet.
		if (isOpenShare()) {
			setOpenShare(false);
		} else if (oauth.isAuthed()) {
			setOpenShare(true);
		} else {
			oauth.toAuth();
		}
	}

	private void setOpenShare(boolean isOpenShare) {
		Spkeys.setOpenShare("OPEN_SHARE_" + type.name(), isOpenShare);
		button.setSelected(isOpenShare);
	}
}
