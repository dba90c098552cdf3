/*
 * Shows the app's about screen: the version read from the package, three contact lines, buttons to
 * follow the official accounts through two OAuth providers, a link to the declaration screen and a
 * manual version check. The contact lines start from built-in defaults and are replaced once the
 * server's about data arrives. Following goes through followOfficial: a provider that is not yet
 * authorised starts its auth flow, and receivers registered for two success broadcasts finish the
 * follow afterwards. onActivityResult hands every activity result to both providers' SDK handlers.
 * Receivers live from onCreate to onDestroy, and the upgrade dialog reads versionInfo, which
 * versionCheck must fill first.
 */
package com.renvanex.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.About;
import com.renvanex.reader.model.VersionInfo;
import com.renvanex.reader.oauth.OAuth;
import com.renvanex.reader.oauth.OAuthFactory;
import com.renvanex.reader.oauth.OauthButton;
import com.renvanex.reader.oauth.TencentOAuth;
import com.renvanex.reader.oauth.WeiboOAuth;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.weibo.sdk.android.sso.SsoHandler;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These three defaults are shown until the about request returns, and they stay on screen if
	 * the network is unavailable at start.
	 */
	public static final String DEFAULT_WEB_SITE = "http://reader.example/";

	public static final String DEFAULT_QQ_GROUP = "100000000";

	public static final String DEFAULT_WEIXIN_NUMBER = "示例公众号";
	
	/**
	 * Dialog id passed to showDialog; onCreateDialog ignores the id because this is the only
	 * dialog it builds.
	 */
	private static final int SHOW_UPGRADE_DIALOG = 1;

	private TextView versionText;

	private ImageButton followSinaBtn;

	private ImageButton followTencentBtn;

	private TextView declareBtn;
	
	private Button versionCheckBtn;
	
	private TextView webSiteText;
	
	private TextView weixinText;
	
	private TextView qqGroupText;

	/**
	 * Registered in initBroadCastReceiver and unregistered in onDestroy; each receiver completes
	 * the follow once its provider reports auth success.
	 */
	private SinaOauthSuccessBroadCastReceiver sinaOauthSuccessBroadCastReceiver;
	
	private TencentSuccessBroadCastReceiver tencentOauthSuccessBroadCastReceiver;
	
	private OAuth sinaOauth;
	
	private OAuth tencentOauth;
	
	/**
	 * Starts empty and is replaced by the parsed response in versionCheck; onCreateDialog reads
	 * its version, features and download URL, so the dialog is only meaningful after a successful
	 * check.
	 */
	private VersionInfo versionInfo = new VersionInfo();
	
	/**
	 * Null until the about request returns a non-empty body; the declaration button checks it
	 * before passing the license text.
	 */
	private About aboutInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initLayout();
		// Both providers are created before the receivers are registered, because a receiver calls
		// follow with these fields.
		sinaOauth = OAuthFactory.getInstance(OauthButton.OauthType.WEIBO, getSelf());
		tencentOauth = OAuthFactory.getInstance(OauthButton.OauthType.TENCENT_WEIBO, getSelf());
		initBroadCastReceiver();
		// Without network the defaults set in initLayout remain, and no later retry is made.
		if (NetUtils.isAvailable()) {
			agent.getAbout(new APIAgent.BaseRequestFinishedListener() {
				@Override
				public void onResponse(APIRequest request, String jsonStr,
						AjaxStatus status) {
					super.onResponse(request, jsonStr, status);
					// An empty body leaves the defaults in place; a non-empty one replaces all
					// three contact lines with the server values.
					if (StringUtils.isNotEmpty(jsonStr)) {
						aboutInfo = About.parseJson(jsonStr);
						setAboutInfo(aboutInfo.getResult().getWEBSITE(),aboutInfo.getResult().getQQ(),aboutInfo.getResult().getWECHAT());
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so both are removed here; otherwise they
		// would outlive the activity.
		unregisterReceiver(sinaOauthSuccessBroadCastReceiver);
		unregisterReceiver(tencentOauthSuccessBroadCastReceiver);
	}

	private void initLayout() {
		showActionBar(R.string.app_name);
		versionText = (TextView) findViewById(R.id.about_version);
		versionText.getPaint().setFakeBoldText(true);
		String version = ResourceReader.readAppVersion(getSelf());
		// Inserts the version into the about_version string template.
		versionText.setText(StringUtils.getReplaceString(getSelf(), R.string.about_version,version));
		followSinaBtn = (ImageButton) findViewById(R.id.btn_follow_sina);
		followTencentBtn = (ImageButton) findViewById(R.id.btn_follow_tencent);
		declareBtn = (TextView) findViewById(R.id.declare_btn);
		versionCheckBtn = (Button) findViewById(R.id.check_version_btn);
		webSiteText = (TextView) findViewById(R.id.website_address);
		weixinText = (TextView) findViewById(R.id.weixin_number);
		qqGroupText = (TextView) findViewById(R.id.qq_group_number);
		followSinaBtn.setOnClickListener(this);
		followTencentBtn.setOnClickListener(this);
		declareBtn.setOnClickListener(this);
		versionCheckBtn.setOnClickListener(this);
		// Defaults are set first so the contact lines are never blank while the about request is
		// pending or after it fails.
		setAboutInfo(AboutUsActivity.DEFAULT_WEB_SITE, AboutUsActivity.DEFAULT_QQ_GROUP, AboutUsActivity.DEFAULT_WEIXIN_NUMBER);
	}

	private void initBroadCastReceiver() {
		sinaOauthSuccessBroadCastReceiver = new SinaOauthSuccessBroadCastReceiver();
		// These action strings must match the broadcasts sent on auth success, or follow is never
		// reached after a login.
		registerBroadcastReceiver(sinaOauthSuccessBroadCastReceiver,
				"BROADCAST_SINA_OAUTH_SUCCESS");
		tencentOauthSuccessBroadCastReceiver = new TencentSuccessBroadCastReceiver();
		registerBroadcastReceiver(tencentOauthSuccessBroadCastReceiver,
				"BROADCAST_QQ_OAUTH_SUCCESS");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_follow_sina:
			followOfficial(sinaOauth);
			break;
		case R.id.btn_follow_tencent:
			followOfficial(tencentOauth);
			break;
		case R.id.check_version_btn:
			// The network is checked before the request so that a missing connection gives an
			// immediate error toast.
			if (isNetAvailable()) {
				versionCheck();
			} else {
				MyToast.netError();
			}
			break;
		case R.id.declare_btn:
			Intent intent = new Intent(getSelf(), DeclareActivity.class);
			// Without about data the declaration screen is started with no DECLARE extra.
			if (aboutInfo != null) {
				intent.putExtra("DECLARE", aboutInfo.getResult().getLICENSE());
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * When the provider is not authorised, only the auth flow starts here, and the matching
	 * success receiver calls follow later; when it is authorised, the follow happens at once.
	 */
	private void followOfficial(OAuth oauth) {
		if (!oauth.isAuthed()) {
			oauth.toAuth();
		} else {
			follow(oauth);
		}
	}

	/**
	 * The thanks toast is shown as soon as the follow call is issued, without waiting for any
	 * result.
	 */
	private void follow(OAuth oauth) {
		if (isNetAvailable()) {
			oauth.followOfficial();
			MyToast.toast(getSelf(), R.string.thanks_for_follow);
		} else {
			MyToast.netError();
		}
	}
	
	private void versionCheck() {
		MyToast.toast(getSelf(), R.string.version_checking);
		agent.versionCheck(new APIAgent.BaseRequestFinishedListener() {
			@Override
			public void onResponse(APIRequest request, String jsonStr,
					AjaxStatus status) {
				// The parsed result replaces versionInfo, which onCreateDialog reads when it
				// builds the upgrade dialog.
				versionInfo = versionInfo.parseJsonStr(jsonStr);
				ELog.d("版本信息:" + versionInfo);
				if (versionInfo.hasNewVersion()) {
					// A managed dialog is built by onCreateDialog only on its first showDialog
					// call, and later calls reuse that instance.
					showDialog(SHOW_UPGRADE_DIALOG, null);
				} else {
					MyToast.toast(getSelf(), R.string.no_new_version);
				}
			}
			
			@Override
			public void onError(AjaxStatus status) {
				// A failure is only logged, so the user sees the checking toast and nothing after
				// it.
				ELog.d("版本升级接口失败:" + status.getError());
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setIcon(R.drawable.ic_launcher);
	       builder.setTitle("版本更新:" + versionInfo.getVersion())
	              .setMessage(Html.fromHtml(versionInfo.getFeatures()))
	              .setCancelable(false)
	              .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                	  startDownloadApk(versionInfo.getDownload_url());
	                  }
	              })
	              .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                       dialog.dismiss();
	                  }
	              });
	       return builder.create();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cast relies on the factory returning a WeiboOAuth for the WEIBO type; the SSO
		// handler gets the result so its auth can finish.
		SsoHandler mSsoHandler = ((WeiboOAuth)sinaOauth).getmSsoHandler();
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The Tencent client is a static field that may be null; every non-null handler receives
		// every result, whatever the request code.
		if (TencentOAuth.mTencent != null) {
			TencentOAuth.mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Each value is placed into its own string template and set on its view; this is called with
	 * the defaults from initLayout and with the server values once the about request succeeds.
	 */
	private void setAboutInfo(String webSite, String qqGroup, String weixin) {
		String webSiteStr = StringUtils.getReplaceString(getApplicationContext(), R.string.about_us_web_site, webSite);
		String qqGroupStr = StringUtils.getReplaceString(getApplicationContext(), R.string.about_us_qq_group, qqGroup);
		String weixinStr = StringUtils.getReplaceString(getApplicationContext(), R.string.about_us_weixin, weixin);
		webSiteText.setText(webSiteStr);
		weixinText.setText(weixinStr);
		qqGroupText.setText(qqGroupStr);
	}
	
	public class SinaOauthSuccessBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Toasts and then calls follow, which checks the network again before following.
			MyToast.toast(getSelf(), R.string.sina_auth_success);
			follow(sinaOauth);
		}
	}

	public class TencentSuccessBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.qq_auth_success);
			follow(tencentOauth);
		}
	}
}
