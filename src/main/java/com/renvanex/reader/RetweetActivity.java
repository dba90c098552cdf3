/*
 * Lets the user write a share message for the News item passed in the "NEWS" intent extra and post
 * it to any of three OAuth-backed services, or hand it to the system share chooser. onCreate binds
 * the views and wraps three ImageButtons in OauthButton objects. It then pre-fills the text with
 * the bracketed title, shows the original picture when there is one, registers three receivers
 * that mark each button as authorized, and attaches the 90-character counter. The SHARE action-bar
 * item calls retweet(), which builds a RetweetContent for each enabled service, reports each send
 * to agent, and closes the screen once at least one was sent. onActivityResult passes login
 * results on to the Weibo SSO handler and the Tencent instance.
 */
package com.renvanex.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseActivity;
import com.renvanex.reader.model.News;
import com.renvanex.reader.oauth.OauthButton;
import com.renvanex.reader.oauth.RetweetContent;
import com.renvanex.reader.oauth.TencentOAuth;
import com.renvanex.reader.oauth.WeiboOAuth;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.widgets.MyToast;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.File;

public class RetweetActivity extends BaseActivity implements  View.OnClickListener  {

	/**
	 * Title of the only menu item; onOptionsItemSelected matches on this title, so both must stay
	 * in sync.
	 */
	private static final String SHARE = "SHARE";
	public static final String SHARE_MENU_TAG = "SHARE_MENU_TAG";
	
	private TextView contentLimit;
	private EditText content;
	private ImageButton sina;
	private ImageButton qq;
	private ImageButton zone;
	private ImageButton otherBtn;

	private OauthButton sianBtn;
	private OauthButton qqBtn;
	private OauthButton zoneBtn;

	private News news;
	private ImageButton picBtn;
	private View picLayout;

	private View biezhen;
	private String imageUrl;
	
	/**
	 * Passed to showDialog from onBackPressed; onCreateDialog ignores the id and always builds the
	 * cancel-confirmation dialog.
	 */
	private static final int SHOW_DIALOG = 1;
	/**
	 * Counter shows MAX_LENGTH minus the current text length.
	 */
	private static final int MAX_LENGTH = 90;
	
	private SinaOauthSuccessBroadCastReceiver sinaOauthSuccessBroadCastReceiver;
	private QQSuccessBroadCastReceiver qqOauthSuccessBroadCastReceiver;
	private ZoneSuccessBroadCastReceiver zoneOauthSuccessBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retweet);
		// Must run first: setTileAndPic and initTextWatcher use the views that initLayout looks
		// up.
		initLayout();
		
		setTileAndPic();
		
		initBroadCastReceiver();
		initTextWatcher();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(SHARE).setIcon(R.drawable.actionbar_menu_feedback_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getTitle().equals(SHARE)) {
			retweet();
		}
		return true;
	}
	
	private void initTextWatcher() {
		content.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so the counter follows typing.
				setLimitText();
			}
		});
	}
	
	
	private void setLimitText() {
		// Example: 30 characters leaves 60 to show. At 91 characters limitLength is -1, so the
		// label is not updated and keeps its last value.
		int limitLength = MAX_LENGTH - content.getText().toString().length();
		if(limitLength > -1) {
			String limitString = getResources().getString(R.string.tweet_text_limit);
			contentLimit.setText(String.format(limitString, String.valueOf(limitLength)));
		}
	}
	
	/**
	 * Each receiver reacts only to its own action string; all three are unregistered in onDestroy.
	 */
	private void initBroadCastReceiver() {
		sinaOauthSuccessBroadCastReceiver  = new SinaOauthSuccessBroadCastReceiver();
		registerBroadcastReceiver(sinaOauthSuccessBroadCastReceiver ,"BROADCAST_SINA_OAUTH_SUCCESS");
		
		qqOauthSuccessBroadCastReceiver = new QQSuccessBroadCastReceiver();
		registerBroadcastReceiver(qqOauthSuccessBroadCastReceiver ,"BROADCAST_QQ_OAUTH_SUCCESS");
		
		zoneOauthSuccessBroadCastReceiver = new ZoneSuccessBroadCastReceiver();
		registerBroadcastReceiver(zoneOauthSuccessBroadCastReceiver ,"BROADCAST_ZONE_OAUTH_SUCCESS");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sinaOauthSuccessBroadCastReceiver);
		unregisterReceiver(qqOauthSuccessBroadCastReceiver);
		unregisterReceiver(zoneOauthSuccessBroadCastReceiver);
	}
	
	private void setTileAndPic() {
		// The "NEWS" extra is required; news is later read by retweet, onClick and getNewsUrl.
		news = (News) getIntent().getSerializableExtra("NEWS");
		if(StringUtils.isNotEmpty(news.getTitle())) {
			aq.id(content).text(getNewsTitle());
		}
		// Needed because the text watcher is attached only after this method returns, so the
		// pre-filled title would otherwise not be counted.
		setLimitText();
		imageUrl = news.getOriginal_pic_url();
		ELog.d(news.toString());
		// picLayout and biezhen are always shown or hidden together, depending on whether the news
		// has an original picture URL.
		if(StringUtils.isNotEmpty(imageUrl)) {
			aq.id(picLayout).visible();
			aq.id(biezhen).visible();
			aq.id(picBtn).cacheImage(imageUrl);
		}else {
			aq.id(picLayout).gone();
			aq.id(biezhen).gone();
		}
	}


	private String getNewsTitle() {
		// Example: title "Foo" gives "【Foo】", used both for the pre-filled text and as the QZone
		// title.
		return "【"+ news.getTitle() + "】";
	}
	
	private void initLayout() {
		showActionBar(R.string.share);
		
		picLayout = findViewById(R.id.pic_layout);
		biezhen = findViewById(R.id.biezhen);
		contentLimit = (TextView)findViewById(R.id.text_limit);
		content = (EditText)findViewById(R.id.content);
		showSoftInput(content);
		picBtn = (ImageButton)findViewById(R.id.pic);
		sina = (ImageButton)findViewById(R.id.sina_btn);
		qq = (ImageButton)findViewById(R.id.qq_btn);
		zone = (ImageButton)findViewById(R.id.zone_btn);
		otherBtn = (ImageButton)findViewById(R.id.other_btn);
		
		// The three service buttons are handed to OauthButton; only otherBtn is routed to this
		// activity's onClick.
		sianBtn = new OauthButton(sina , OauthButton.OauthType.WEIBO , getSelf());
		qqBtn = new OauthButton(qq , OauthButton.OauthType.TENCENT_WEIBO,getSelf());
		zoneBtn = new OauthButton(zone , OauthButton.OauthType.QQ_ZONE,getSelf());
		
		otherBtn.setOnClickListener(this);
	}
	
	
	private void retweet() {
		// Without network nothing is sent and the screen stays open.
		if(!isNetAvailable()) {
			MyToast.netError();
		}else {
			boolean hasRetweet = false;
			String inputText = this.content.getText().toString();
			String newsUrl = getNewsUrl();
			final String newsId = news.getId();
			String content = news.getContent();
			if(inputText == null) {
				inputText = "";
			}
			if(newsUrl == null) {
				newsUrl = "";
			}
			// A missing news body is sent to agent as a single space.
			if(content==null) {
				content = " ";
			}
			
			// Each enabled service is sent independently, so several can be posted at once;
			// hasRetweet records whether any was.
			if(sianBtn.isOpenShare()) {
				hasRetweet = true;
				RetweetContent sinaContent = new RetweetContent();
				// Example: text "Hi" gives "Hi" + article URL + " " + the attribution suffix.
				sinaContent.setContent(inputText + newsUrl + " " + "(分享自@示例阅读)");
				sinaContent.setImage(imageUrl);
				sianBtn.retweet(sinaContent);
				agent.retweet(newsId, content, "SINA");
			}
			
			if(qqBtn.isOpenShare()) {
				hasRetweet = true;
				RetweetContent tencentContent = new RetweetContent();
				tencentContent.setContent(inputText + newsUrl + " " + "(分享自@examplereader)");
				tencentContent.setImage(imageUrl);
				qqBtn.retweet(tencentContent);
				agent.retweet(newsId, content, "QWEIBO");
			}
			
			// Unlike the Weibo posts, QZone gets a fixed caption, with the URL, the bracketed
			// title and the user's text in separate fields.
			if(zoneBtn.isOpenShare()) {
				hasRetweet = true;
				RetweetContent zoneContent = new RetweetContent();
				zoneContent.setContent("分享自示例阅读Android官方客户端");
				zoneContent.setImage(imageUrl);
				zoneContent.setUrl(newsUrl);
				zoneContent.setTitle(getNewsTitle());
				zoneContent.setComment(inputText);
				zoneBtn.retweet(zoneContent);
				agent.retweet(newsId, content, "QZONE");
			}
			
			if(!hasRetweet) {	//如果没有选择转播的对象
				MyToast.toast(getSelf(), R.string.choose_no_to_retweet);
			}else {	//成功发了至少一个转播
				MyToast.toast(getSelf(), R.string.retweet_success);
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is passed to both handlers when they are non-null; requestCode is not
		// checked here.
		SsoHandler mySsoHandler = ((WeiboOAuth)sianBtn.getOauth()).getmSsoHandler();
		if(mySsoHandler != null)
			mySsoHandler.authorizeCallBack(requestCode, resultCode, data);
		if (TencentOAuth.mTencent != null) {
			TencentOAuth.mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onBackPressed() {
		// The text is pre-filled with the title, so the confirmation appears unless the user has
		// cleared it.
		if(StringUtils.isNotEmpty(this.content.getText().toString())) {
			showDialog(SHOW_DIALOG);
		}else {
			finish();
		}
	};
	
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSelf());
		builder.setTitle("是否取消转发？");
		// Confirm finishes the activity; the negative button only closes the dialog and keeps the
		// draft.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.create();
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.other_btn:
				// Builds the same text as the Weibo post, for the system chooser.
				String inputText = this.content.getText().toString();
				final String newsUrl = getNewsUrl();
				news.getContent();
				if(inputText == null) {
					inputText = "";
				}
				final String sharContent = inputText + newsUrl + " " + "(分享自@示例阅读)";
				// When this returns null the intent is sent as text/plain with no image stream.
				File file = aq.makeSharedFile(imageUrl, "shared_image.png");
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);   
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        if(file !=null){
		            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
		            intent.setType("image/*");
		        }else{
		            intent.setType("text/plain");
		        }
		        intent.putExtra(android.content.Intent.EXTRA_TEXT, sharContent);   
		        // The chooser lists every app that accepts ACTION_SEND with the chosen type.
		        startActivity(Intent.createChooser(intent, "分享"));
				break;
		}
	}
	

	private String getNewsUrl() {
		// The news id is appended to a fixed prefix; every share path uses this URL.
		return "http://news.example/article/" + news.getId();
	}
	
	
	
	/**
	 * Inner class so it can reach sianBtn: it shows a toast and marks the Weibo button as
	 * authorized.
	 */
	public class SinaOauthSuccessBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.sina_auth_success);
			sianBtn.setAuthSuccessStatus();
		}
		
	}
	
	/**
	 * Same pattern for the Tencent Weibo button.
	 */
	public class QQSuccessBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.qq_auth_success);
			qqBtn.setAuthSuccessStatus();
		}
		
	}
	
	/**
	 * Same pattern for the QZone button.
	 */
	public class ZoneSuccessBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyToast.toast(getSelf(), R.string.zone_auth_success);
			zoneBtn.setAuthSuccessStatus();
		}
		
	}
	
}
