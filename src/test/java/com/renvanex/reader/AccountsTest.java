package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.androidquery.util.Constants;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.News;
import com.renvanex.reader.oauth.WeiboUserInfo;
import com.renvanex.reader.stub.NewsServer;
import com.renvanex.reader.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Toast text the app shows when no network is active, asserted by each offline case.
	 */
	private static final String NET_ERROR = "网络不给力，请检查网络设置";

	/**
	 * nanoTime modulo 100000000 gives at most eight digits, appended to uids, openids and
	 * nicknames.
	 */
	private final String run = Long.toString(System.nanoTime() % 100000000L);

	@Before
	public void signIn() {
		AppRun.start();
		AppRun.signIn();
	}

	/**
	 * A uid the server has not seen leads to FirstLoginActivity carrying the new Account, and the
	 * same id must be stored locally and tied to the current server session.
	 */
	@Test
	public void weiboLoginBindsANewAccountAndOpensFirstLogin() {
		System.setProperty("weibo.uid", run);
		System.setProperty("weibo.screen_name", "微博读者" + run);
		Intent next = login(R.id.btn_login_sina);
		assertEquals(FirstLoginActivity.class.getName(), next.getComponent().getClassName());
		Account account = (Account) next.getSerializableExtra("ACCOUNT");
		assertEquals("微博读者" + run, account.getScreen_name());
		assertEquals(account.getId(), Account.getAccountId());
		assertEquals("SINA", WeiboUserInfo.getType());
		assertEquals(account.getId(), serverAccountOfSession().get("id"));
	}

	/**
	 * The Tencent login first claims the nickname used later, so that name is already taken when
	 * the Weibo account tries it.
	 */
	@Test
	public void firstLoginSetsTheAvatarAndChecksTheNickname() throws IOException {
		System.setProperty("tencent.openid", "T" + run);
		System.setProperty("tencent.nick", "腾讯读者" + run);
		login(R.id.btn_login_tencent);
		System.setProperty("weibo.uid", run);
		System.setProperty("weibo.screen_name", "w" + run);
		FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, login(R.id.btn_login_sina))
				.setup().get();
		pickAvatar(first, first.findViewById(R.id.user_avatar));
		assertEquals(Account.getSavedAccount().getProfile_image_url(), serverAccountOfSession().get("profile_image_url"));
		EditText name = (EditText) first.findViewById(R.id.user_name);
		TextView error = (TextView) first.findViewById(R.id.user_name_error);
		// Each pair is an input and the error shown at once under the name field after tapping
		// done, with no looper run in between.
		String[][] refused = {{"", "昵称不能为空"}, {"abc ", "昵称长度应为4到30个字符"}, {"ab cd", "昵称含有非法字符"}};
		for (String[] r : refused) {
			name.setText(r[0]);
			menu(first, "完成");
			assertEquals(r[1], error.getText().toString());
		}
		name.setText("腾讯读者" + run);
		menu(first, "完成");
		// A taken name is refused by the server, shown only as a toast.
		AppRun.until(() -> "该昵称已被使用".equals(AppRun.toast()));
		name.setText("新名字" + run);
		menu(first, "完成");
		AppRun.until(() -> first.isFinishing());
		assertEquals("保存成功", AppRun.toast());
		assertEquals("新名字" + run, serverAccountOfSession().get("screen_name"));
		assertEquals("新名字" + run, Account.getSavedAccount().getScreen_name());
		// A saved nickname ends with the login-success broadcast as the last one sent.
		assertEquals("BROADCAST_LOGIN_SUCCESS", lastBroadcast());
	}

	/**
	 * The home screen is built before any login, so its menu header can only show the new name if
	 * it is updated after the rename.
	 */
	@Test
	public void aKnownUserRenamesOnceThenLogsStraightIn() {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		System.setProperty("tencent.openid", "R" + run);
		System.setProperty("tencent.nick", "老用户" + run);
		// The first login with this openid goes to first login; the same openid again goes to the
		// rename screen.
		assertEquals(FirstLoginActivity.class.getName(), oldLogin(R.id.btn_login_tencent).getComponent().getClassName());
		Intent again = oldLogin(R.id.btn_login_tencent);
		assertEquals(FirstChangeUserNameActivity.class.getName(), again.getComponent().getClassName());
		FirstChangeUserNameActivity rename = Robolectric.buildActivity(FirstChangeUserNameActivity.class, again).setup().get();
		menu(rename, "完成");
		assertEquals("新昵称不能和原来的相同", ((TextView) rename.findViewById(R.id.user_name_error)).getText().toString());
		((EditText) rename.findViewById(R.id.user_name)).setText("改过的" + run);
		menu(rename, "完成");
		AppRun.until(() -> rename.isFinishing());
		// mod_times reaching 0 after one rename is what lets the next login skip the rename
		// screen.
		assertEquals(0, serverAccountOfSession().get("mod_times"));
		// A null next intent means the screen finished without starting another one, the straight
		// login.
		assertNull(oldLogin(R.id.btn_login_tencent));
		assertEquals("BROADCAST_LOGIN_SUCCESS", lastBroadcast());
		TextView header = (TextView) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.user_name);
		assertEquals("改过的" + run, header.getText().toString());
	}

	@Test
	public void offlineLoginShowsTheNetError() {
		// All three platform buttons are tapped while offline; each must give the net error toast
		// and none may start a screen.
		offline();
		ActivityController<LoginFragmentActivity> screen = Robolectric.buildActivity(LoginFragmentActivity.class).setup();
		LoginFragmentActivity login = screen.get();
		for (int button : new int[] {R.id.btn_login_sina, R.id.btn_login_tencent, R.id.btn_login_bf}) {
			login.findViewById(button).performClick();
		}
		// The condition already holds; it is used only to let queued main-looper work run.
		AppRun.until(() -> true);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(NET_ERROR, AppRun.toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		screen.destroy();
		// the old screen authorises first and then finds the network gone
		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		old.findViewById(R.id.btn_login_sina).performClick();
		// The count goes from 3 to 5, so this one tap yields two toasts, the last being the net
		// error, and the screen stays open.
		AppRun.until(() -> ShadowToast.shownToastCount() == 5);
		assertEquals(NET_ERROR, AppRun.toast());
		assertFalse(old.isFinishing());
	}

	/**
	 * An empty signature is refused locally with a toast; a non-empty one must reach both the
	 * server account and the saved Account.
	 */
	@Test
	public void signatureIsRequiredThenSaved() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.user_desc).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		UpdateUserInfoActivity update = Robolectric.buildActivity(UpdateUserInfoActivity.class, next).setup().get();
		EditText description = (EditText) update.findViewById(R.id.user_description);
		description.setText("");
		update.findViewById(R.id.btn_right).performClick();
		assertEquals("签名不能为空", AppRun.toast());
		description.setText("读书看报" + run);
		update.findViewById(R.id.btn_right).performClick();
		AppRun.until(() -> update.isFinishing());
		assertEquals("读书看报" + run, serverAccountOfSession().get("description"));
		assertEquals("读书看报" + run, Account.getSavedAccount().getDescription());
	}

	/**
	 * Picking an avatar from the menu header replaces the profile image URL locally and on the
	 * server.
	 */
	@Test
	public void avatarPickedFromTheMenuHeaderIsCroppedAndUploaded() throws IOException {
		System.setProperty("weibo.uid", run);
		login(R.id.btn_login_sina);
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		View header = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
				.findViewById(R.id.login_btn);
		String before = Account.getSavedAccount().getProfile_image_url();
		pickAvatar(home, header);
		String after = Account.getSavedAccount().getProfile_image_url();
		assertNotEquals(before, after);
		assertEquals(after, serverAccountOfSession().get("profile_image_url"));
		// The header's image tag holds the new URL with "&time=" appended.
		assertTrue(String.valueOf(header.getTag(Constants.TAG_URL)).startsWith(after + "&time="));
	}

	/**
	 * The share screen is opened for news item n05 and the counter must read 84 remaining
	 * characters.
	 */
	@Test
	public void articleIsSharedToTheEnabledTargets() {
		RetweetActivity share = Robolectric.buildActivity(RetweetActivity.class, shareIntent()).setup().get();
		assertEquals("还可以输入" + (90 - 6) + "字", ((TextView) share.findViewById(R.id.text_limit)).getText().toString());
		share.findViewById(R.id.sina_btn).performClick();
		share.findViewById(R.id.qq_btn).performClick();
		// Selecting Sina and QQ takes effect only after the looper runs, so the test waits for
		// both.
		AppRun.until(() -> share.findViewById(R.id.sina_btn).isSelected() && share.findViewById(R.id.qq_btn).isSelected());
		share.findViewById(R.id.zone_btn).performClick();
		share.findViewById(R.id.qq_btn).performClick();
		assertTrue(share.findViewById(R.id.zone_btn).isSelected());
		assertFalse(share.findViewById(R.id.qq_btn).isSelected());
		menu(share, "SHARE");
		// The screen closes and reports success before the uploads finish, so the highlight count
		// is awaited afterwards.
		assertTrue(share.isFinishing());
		assertEquals("分享成功", AppRun.toast());
		AppRun.until(() -> highlights().size() == 2);
		// One highlight per chosen target, Sina and Qzone, with the Weibo post text starting with
		// the bracketed title and article link.
		assertEquals(Set.of("SINA", "QZONE"), Set.of(highlights().get(0).get("forward_type"), highlights().get(1).get("forward_type")));
		assertTrue(lastLog("WeiboAPI").startsWith("statuses/update status=【春日出行】http://news.example/article/n05"));
		assertTrue(lastLog("Tencent").startsWith("share/add_share"));
		// the targets stay as they were set
		RetweetActivity reopened = Robolectric.buildActivity(RetweetActivity.class, shareIntent()).setup().get();
		assertTrue(reopened.findViewById(R.id.sina_btn).isSelected());
		assertFalse(reopened.findViewById(R.id.qq_btn).isSelected());
	}

	/**
	 * Sharing with no target is refused and the screen stays; the other button opens a chooser
	 * around a plain-text intent with the share text.
	 */
	@Test
	public void shareNeedsATargetAndTheNetworkAndOffersTheShareSheet() {
		RetweetActivity share = Robolectric.buildActivity(RetweetActivity.class, shareIntent()).setup().get();
		menu(share, "SHARE");
		assertEquals("请选择要分享到的平台", AppRun.toast());
		assertFalse(share.isFinishing());
		share.findViewById(R.id.other_btn).performClick();
		Intent sheet = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", sheet.getType());
		assertEquals("【春日出行】http://news.example/article/n05 (分享自@示例阅读)", sheet.getStringExtra(Intent.EXTRA_TEXT));
		share.onBackPressed();
		// Back does not close the screen but asks whether to cancel the share.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("是否取消转发"));
		assertFalse(share.isFinishing());
		offline();
		menu(share, "SHARE");
		assertEquals(NET_ERROR, AppRun.toast());
	}

	/**
	 * Following on Sina makes a friendships/create call; offline, Tencent gives the net error.
	 */
	@Test
	public void followingTheOfficialAccountAuthorisesFirst() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.btn_follow_sina).performClick();
		AppRun.until(() -> "感谢您的关注".equals(AppRun.toast()));
		assertTrue(lastLog("WeiboAPI").startsWith("friendships/create"));
		offline();
		about.findViewById(R.id.btn_follow_tencent).performClick();
		AppRun.until(() -> NET_ERROR.equals(AppRun.toast()));
		about.findViewById(R.id.btn_follow_sina).performClick();
		// The Weibo log still holds one entry, so the offline Sina tap made no call.
		assertEquals(1, ShadowLog.getLogsForTag("WeiboAPI").size());
	}

	/**
	 * Tencent then Sina is logged in, so Sina is the platform last used; logout clears only its
	 * token and the QQ token stays.
	 */
	@Test
	public void logoutClearsThePlatformThatWasUsedOrAll() {
		System.setProperty("tencent.openid", "L" + run);
		login(R.id.btn_login_tencent);
		System.setProperty("weibo.uid", run);
		login(R.id.btn_login_sina);
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		home.switchContent(SettingFragment.newInstance(), SettingFragment.FRAGMENT_TAG, R.string.setting);
		AppRun.until(() -> true);
		home.getSupportFragmentManager().findFragmentByTag(SettingFragment.FRAGMENT_TAG).getView()
				.findViewById(R.id.login_btn).performClick();
		AppRun.until(() -> StringUtils.isEmpty(Spkeys.getSinaUserInfo().getAccessToken()));
		assertFalse(Account.isLogin());
		assertTrue(StringUtils.isNotEmpty(Spkeys.getQQAccessToken().getAccessToken()));
		// with no platform known, every one is logged out
		WeiboUserInfo.setType("");
		home.sendBroadcast(new Intent("BROADCAST_LOGOUT_SUCCESS"));
		AppRun.until(() -> StringUtils.isEmpty(Spkeys.getQQAccessToken().getAccessToken()));
		assertNull(Spkeys.getTencentUserInfo().getScreenName());
	}

	/**
	 * While logged in, the menu avatar shows a dialog; after logout, the same tap opens the login
	 * screen.
	 */
	@Test
	public void menuAvatarOpensLoginAgainAfterALogout() {
		System.setProperty("weibo.uid", run);
		login(R.id.btn_login_sina);
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		View avatar = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.login_btn);
		avatar.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		home.switchContent(SettingFragment.newInstance(), SettingFragment.FRAGMENT_TAG, R.string.setting);
		AppRun.until(() -> true);
		home.getSupportFragmentManager().findFragmentByTag(SettingFragment.FRAGMENT_TAG).getView()
				.findViewById(R.id.login_btn).performClick();
		AppRun.until(() -> !Account.isLogin());
		avatar.performClick();
		assertEquals(LoginFragmentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Taps one platform button, loops until the login screen finishes, and returns the screen it
	 * started, or null if none.
	 */
	private Intent login(int button) {
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		login.findViewById(button).performClick();
		AppRun.until(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Same as login but on the older login screen, whose next screen differs for known users.
	 */
	private Intent oldLogin(int button) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(button).performClick();
		AppRun.until(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** Taps the avatar, picks a picture, crops it and hands the crop back to the screen. */
	private static void pickAvatar(Activity host, View avatar) throws IOException {
		// Item 1 of the avatar dialog is the one that asks for a picked image.
		avatar.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 40 by 20 PNG file is written so the crop screen has a decodable picture to load.
		File picture = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(host).getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.crop_confirm).performClick();
		// The crop screen's own result code and intent are handed back to the host, as the system
		// would on its return.
		shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		AppRun.until(() -> "头像修改成功".equals(AppRun.toast()));
	}

	private static Intent shareIntent() {
		News news = new News();
		news.setId("n05");
		news.setTitle("春日出行");
		return new Intent(RuntimeEnvironment.getApplication(), RetweetActivity.class).putExtra("NEWS", news);
	}

	/**
	 * Only the title is set on the item, so this reaches handlers that tell items apart by title.
	 */
	private static void menu(SherlockFragmentActivity activity, String title) {
		RoboMenuItem item = new RoboMenuItem(RuntimeEnvironment.getApplication());
		item.setTitle(title);
		activity.onOptionsItemSelected(new MenuItemWrapper(item));
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws if nothing was broadcast, since index -1 is out of range.
		return sent.get(sent.size() - 1).getAction();
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Throws if nothing was logged under the tag.
		return logs.get(logs.size() - 1).msg;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> serverAccountOfSession() {
		Map<String, Object> state = NewsServer.state();
		synchronized (state) {
			Map<String, Object> session = (Map<String, Object>) ((Map<String, Object>) state.get("sessions"))
					.get(DaguanSession.getSessionId());
			return (Map<String, Object>) ((Map<String, Object>) state.get("accounts")).get(session.get("account_id"));
		}
	}

	/** What the stand-in logged through /api/highlight/create for this run's account. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> highlights() {
		Map<String, Object> state = NewsServer.state();
		synchronized (state) {
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Object h : (List<Object>) state.get("highlights")) {
				// String.valueOf lets an account_id of any stored type compare with the local id
				// as text.
				if (String.valueOf(((Map<String, Object>) h).get("account_id")).equals(Account.getAccountId())) {
					mine.add((Map<String, Object>) h);
				}
			}
			return mine;
		}
	}
}
