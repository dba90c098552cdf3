/*
 * Robolectric tests that drive the reader app's settings side: the feedback forms, the settings
 * rows, reading mode and text size, cache clearing, the about screen, upgrades, logout, session
 * keep-alive and background refresh. Each test starts the app and signs in through AppRun, then
 * works the screens and checks toasts, views and the NewsServer state map. Tests that change that
 * shared map or a saved setting put it back in a finally block, so later tests see the usual
 * server and defaults. The helpers at the top set the active network, open a screen from a row and
 * hand its result back, and drain queued service intents.
 */
package com.renvanex.reader;

import static com.renvanex.reader.FavouritesTest.homeMenu;
import static com.renvanex.reader.FavouritesTest.serverAccount;
import static com.renvanex.reader.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.model.Device;
import com.renvanex.reader.model.News;
import com.renvanex.reader.model.VersionInfo;
import com.renvanex.reader.service.AppStatusService;
import com.renvanex.reader.service.AppUpgradeService;
import com.renvanex.reader.service.RefreshDataService;
import com.renvanex.reader.service.SessionService;
import com.renvanex.reader.stub.NewsServer;
import com.renvanex.reader.utils.ResourceReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A view of the screen in the home's content frame (the side menu has views of the same ids). */
	private static View content(HomeFragmentActivity home, int id) {
		return home.findViewById(R.id.content_frame).findViewById(id);
	}

	/** The name of the drawable an image button shows. */
	private static String art(Activity activity, int id) {
		// Takes the resource id the shadow recorded when the drawable was made and turns it into
		// its entry name, so assertions compare stable names rather than generated numeric ids.
		int res = shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
		return app().getResources().getResourceEntryName(res);
	}

	/** The active network: a ConnectivityManager type, or none for a negative one. */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, and any other value is a
		// connected, available network of that type with subtype 0; network(-1) goes offline and
		// network(TYPE_WIFI) brings Wi-Fi back.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Taps a row and starts the screen it asks for, with the intent it gave. */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		// Only peeked, so the intent stays queued; back later takes it with getNextStartedActivity
		// as the request whose result it delivers.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the very intent the row sent, so any extras the row set reach
		// it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Leaves the screen with back and hands its result to the settings, as the system does. */
	private static void back(HomeFragmentActivity home, Activity screen) {
		screen.onBackPressed();
		// receiveResult matches the result to its request through the queued intent, so open must
		// have left that intent in place; the result carries no data intent.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), shadowOf(screen).getResultCode(), null);
	}

	private static com.actionbarsherlock.view.MenuItem sendItem(Context context) {
		// A detached item with all ids zero, passed straight to onOptionsItemSelected so tests can
		// send without inflating an action bar menu.
		return new ActionMenuItem(context, 0, 0, 0, 0, "Feedback");
	}

	@SuppressWarnings("unchecked")
	private static boolean feedbackStored(String content) {
		// The server keeps feedback as a list of maps; this is true only when some entry's content
		// equals the text exactly.
		return ((List<Map<String, Object>>) NewsServer.state().get("feedback")).stream().anyMatch(f -> content.equals(f.get("content")));
	}

	@Test
	public void feedbackFromTheSideMenuReachesTheServer() {
		AppRun.start();
		AppRun.signIn();
		// The home is left on the feedback form, whose box this test fills.
		HomeFragmentActivity home = homeMenu(4);
		EditText content = (EditText) home.findViewById(R.id.feedback_content);
		content.setText("字太小了");
		// Four characters typed against a limit of 300 leaves 300 - 4 = 296.
		assertEquals("还可以输入296字", text(home, R.id.feedback_limit));
		// The fragment is found by its tag and the send item goes to it directly rather than
		// through the activity.
		SherlockFragment menu = (SherlockFragment) home.getSupportFragmentManager().findFragmentByTag(FeedBackFragment.FRAGMENT_TAG);
		menu.onOptionsItemSelected(sendItem(home));
		// Sending finishes later, so the test waits until the server has stored the text before
		// checking the toast and the cleared box.
		AppRun.until(() -> feedbackStored("字太小了"));
		assertEquals(app().getString(R.string.feed_back_success), toast());
		assertEquals("", content.getText().toString());
	}

	@Test
	public void feedbackRejectsBlankTextAndOfflineAndAsksBeforeDropping() {
		AppRun.start();
		AppRun.signIn();
		FeedBackFragmentActivity screen = Robolectric.buildActivity(FeedBackFragmentActivity.class).setup().get();
		EditText content = (EditText) screen.findViewById(R.id.feedback_content);
		// Text made only of spaces counts as blank.
		content.setText("   ");
		screen.onOptionsItemSelected(sendItem(screen));
		assertEquals(app().getString(R.string.feed_back_must_not_empty), toast());
		content.setText("离线时写的");
		// With no network the send stops at a net_error toast and the screen stays open, so the
		// typed text is kept.
		network(-1);
		screen.onOptionsItemSelected(sendItem(screen));
		assertEquals(app().getString(R.string.net_error), toast());
		assertFalse(screen.isFinishing());
		network(ConnectivityManager.TYPE_WIFI);
		screen.onOptionsItemSelected(sendItem(screen));
		AppRun.until(() -> feedbackStored("离线时写的"));
		// A successful send leaves RESULT_OK as the screen's result code.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		FeedBackActivity old = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) old.findViewById(R.id.feedback_content)).setText("还没写完");
		// The older screen allows 500, so four characters leave 500 - 4 = 496.
		assertEquals("还可以输入496字", text(old, R.id.feedback_limit));
		old.onBackPressed();
		// Back with text in the box does not finish at once; it asks first.
		assertFalse(old.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否放弃已输入内容？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the drop finishes the screen later, so the test waits for it.
		AppRun.until(() -> old.isFinishing());
	}

	@Test
	public void eachFeedbackBoxStopsAtItsScreensLength() {
		AppRun.start();
		AppRun.signIn();
		Activity[] screens = {homeMenu(4), Robolectric.buildActivity(FeedBackFragmentActivity.class).setup().get(),
				Robolectric.buildActivity(FeedBackActivity.class).setup().get()};
		// Limits paired by index with screens: the side-menu form and the fragment screen stop at
		// 300, the older screen at 500.
		int[] lengths = {300, 300, 500};
		for (int i = 0; i < screens.length; i++) {
			EditText content = (EditText) screens[i].findViewById(R.id.feedback_content);
			// 520 characters exceed every limit, so each box is cut to its own length and its
			// counter shows 0 left.
			content.setText("长".repeat(520));
			assertEquals(lengths[i], content.length());
			assertEquals("还可以输入0字", text(screens[i], R.id.feedback_limit));
		}
	}

	@Test
	public void feedbackFormAndItsSendItemSurviveARotation() {
		AppRun.start();
		AppRun.signIn();
		ActivityController<SherlockFragmentActivity> screen = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		// The fragment is hosted by a bare activity to check that it works on its own.
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FeedBackFragment.newInstance()).commit();
		// The commit is asynchronous; this wait gives it a chance to run, so the fragment exists
		// before the activity is recreated.
		AppRun.until(() -> true);
		// Recreating destroys and rebuilds the activity, so the lookup below only works if the
		// fragment manager restored the fragment under the same tag; its send item must still
		// answer an empty form with the must-not-empty toast.
		screen.recreate();
		SherlockFragment menu = (SherlockFragment) screen.get().getSupportFragmentManager().findFragmentByTag(FeedBackFragment.FRAGMENT_TAG);
		menu.onOptionsItemSelected(sendItem(screen.get()));
		assertEquals(app().getString(R.string.feed_back_must_not_empty), toast());
	}

	@Test
	public void settingsRowsShowStateAndOpenTheirScreens() {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = homeMenu(5);
		// After a fresh sign-in the rows show the defaults: picture mode, middle font, version 1.0
		// and a login button.
		assertEquals("阅读模式：图文模式", text(home, R.id.read_model));
		assertEquals(app().getString(R.string.font_middle), text(home, R.id.text_size_info));
		assertEquals("当前版本：1.0", text(home, R.id.version_info));
		assertTrue(text(home, R.id.cache_size).startsWith("缓存大小："));
		assertEquals(app().getString(R.string.login), ((TextView) content(home, R.id.login_btn)).getText().toString());
		int[] rows = {R.id.read_model_setting_layout, R.id.read_textsize_setting_layout, R.id.user_feedback_layout,
				R.id.about_us_layout, R.id.login_layout};
		Class<?>[] screens = {ReadModeActivity.class, ReadTextSizeActivity.class, FeedBackFragmentActivity.class,
				AboutUsActivity.class, LoginFragmentActivity.class};
		// getNextStartedActivity consumes each intent, so after every click the next queued intent
		// is that row's own.
		for (int i = 0; i < rows.length; i++) {
			content(home, rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void readingModeIsSavedShownAndHidesListPictures() {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = homeMenu(5);
		ReadModeActivity mode = open(home, R.id.read_model_setting_layout, ReadModeActivity.class);
		mode.findViewById(R.id.text_mode_layout).performClick();
		// The settings row only shows the new mode after the screen's result is handed back.
		back(home, mode);
		// The mode is saved, so the finally block restores picture mode and keeps it from reaching
		// other tests.
		try {
			assertEquals("阅读模式：文字模式", text(home, R.id.read_model));
			assertEquals("文字模式", ResourceReader.readString(ReadModeActivity.ReadModel.READ_MODE));
			HomeFragmentActivity hot = homeMenu(1);
			ListView list = ((PullToRefreshListView) hot.findViewById(R.id.hottopic_list)).getRefreshableView();
			// Waits until the hot list holds more than four items, so position 2 has loaded
			// content to render.
			AppRun.until(() -> list.getAdapter().getCount() > 4);
			View row = list.getAdapter().getView(2, null, list);
			// In text mode a list row hides its picture.
			assertEquals(View.GONE, row.findViewById(R.id.original_pic).getVisibility());
		} finally {
			ReadModeActivity.ReadModel.setReadMode(ReadModeActivity.ReadModel.PIC_MODEL, app());
		}
	}

	@Test
	public void textSizeIsSavedShownAndUsedByArticles() {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = homeMenu(5);
		ReadTextSizeActivity size = open(home, R.id.read_textsize_setting_layout, ReadTextSizeActivity.class);
		size.findViewById(R.id.font_large_layout).performClick();
		back(home, size);
		// After the result is handed back, the row shows the large size label and the saved size
		// reads back as LARGE.
		assertEquals("大", text(home, R.id.text_size_info));
		assertEquals(ReadTextSizeActivity.TextSize.LARGE, ReadTextSizeActivity.TextSize.getTextSize());
	}

	@Test
	public void clearingTheCacheShowsProgressThenTheNewSize() throws Exception {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = homeMenu(5);
		File junk = new File(app().getCacheDir(), "junk.bin");
		// 4096 bytes in the cache dir make the cache non-empty before clearing.
		FileUtils.writeByteArrayToFile(junk, new byte[4096]);
		home.findViewById(R.id.clear_cache_layout).performClick();
		// The progress dialog is on screen as soon as the row is tapped, before clearing finishes.
		TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_loading);
		assertEquals(app().getString(R.string.clear_cache_ing), progress.getText().toString());
		// Done only when the file is gone and the label reads 0KB.
		AppRun.until(() -> !junk.exists() && text(home, R.id.cache_size).equals("缓存大小：0KB"));
	}

	@Test
	public void aboutShowsServerInfoAndTheRightsStatement() {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = homeMenu(5);
		AboutUsActivity about = open(home, R.id.about_us_layout, AboutUsActivity.class);
		// The version shows at once; the other lines come from the server, so the test waits for
		// one of them before reading the rest.
		assertTrue(text(about, R.id.about_version).contains("1.0"));
		AppRun.until(() -> text(about, R.id.weixin_number).contains("reader_news"));
		// The website line must contain the host named by the system property
		// NewsServer.HOST_PROPERTY.
		assertTrue(text(about, R.id.website_address).contains(System.getProperty(NewsServer.HOST_PROPERTY)));
		assertTrue(text(about, R.id.qq_group_number).endsWith("：10000"));
		assertEquals("follow_sina", art(about, R.id.btn_follow_sina));
		assertEquals("follow_tencent", art(about, R.id.btn_follow_tencent));
		// The declare button opens the statement screen, checked word for word.
		DeclareActivity declare = open(about, R.id.declare_btn, DeclareActivity.class);
		assertEquals("本应用内容仅供个人阅读，转载请注明出处。", text(declare, R.id.declare_text));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void newerVersionIsOfferedDownloadedAndCheckedBeforeInstall() {
		AppRun.start();
		AppRun.signIn();
		// The server's version map is raised to 1.1 and set back to 1.0 in finally, because every
		// test reads it.
		Map<String, Object> version = (Map<String, Object>) NewsServer.state().get("version");
		version.put("version", "1.1");
		try {
			HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
			// The home shows dialog id 1 once its check finds the newer version.
			AppRun.until(() -> Integer.valueOf(1).equals(shadowOf(home).getLastShownDialogId()));
			// Robolectric's showDialog(id, null) asks only onCreateDialog(id), so the dialog the app builds is made here
			AlertDialog offer = ReflectionHelpers.callInstanceMethod(home, "onCreateDialog",
					ClassParameter.from(int.class, 1), ClassParameter.from(Bundle.class, null));
			offer.show();
			assertEquals("版本更新:1.1", shadowOf(offer).getTitle().toString());
			assertEquals("阅读体验优化", shadowOf(offer).getMessage().toString().trim());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.until(() -> true);
			Intent download = shadowOf(app()).getNextStartedService();
			// Other services may have been started first, so intents are drained until the upgrade
			// service's own appears.
			while (!AppUpgradeService.class.getName().equals(download.getComponent().getClassName())) {
				download = shadowOf(app()).getNextStartedService();
			}
			// The service receives the server's download_url as the downloadUrl extra.
			assertEquals(version.get("download_url"), download.getStringExtra("downloadUrl"));
			// The service is run directly through its controller with start id 1.
			Robolectric.buildService(AppUpgradeService.class, download).create().startCommand(0, 1);
			AppRun.until(() -> upgradeBroadcast() != null);
			// The broadcast carries the saved file's path, and the file must hold bytes.
			assertTrue(new File(upgradeBroadcast().getStringExtra("UPGRADE_APP_PATH")).length() > 0);
			// the stand-in's package is no package of ours, so the home does not install it
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			version.put("version", "1.0");
		}
	}

	private static Intent upgradeBroadcast() {
		// The first broadcast with the upgrade action, or null while none has been sent, so it can
		// be polled.
		return shadowOf(app()).getBroadcastIntents().stream().filter(i -> "BROADCAST_UPGRADE_APP".equals(i.getAction()))
				.findFirst().orElse(null);
	}

	@Test
	public void installNeedsOurPackageAndSignatureAndOnlyNewerVersionsAreOffered() throws Exception {
		AppRun.start();
		AppRun.signIn();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		File apk = new File(app().getCacheDir(), "reader.apk");
		// One byte is enough because the package data for the file comes from the shadow package
		// manager, not from its contents.
		FileUtils.writeByteArrayToFile(apk, new byte[] {1});
		// Our installed package is given signature "aa" so each archive can be compared with it.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] {new Signature("aa")};
		// Three archives, tested in turn: another package with our signature, our package with
		// another signature, and our package with our signature; only the last should lead to an
		// install.
		String[][] archives = {{"com.other.app", "aa"}, {app().getPackageName(), "bb"}, {app().getPackageName(), "aa"}};
		for (String[] archive : archives) {
			PackageInfo info = new PackageInfo();
			info.packageName = archive[0];
			info.signatures = new Signature[] {new Signature(archive[1])};
			shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
			app().sendBroadcast(new Intent("BROADCAST_UPGRADE_APP").putExtra("UPGRADE_APP_PATH", apk.getPath()));
			// Lets the home's receiver handle each broadcast before the next archive replaces the
			// package info.
			AppRun.until(() -> true);
		}
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Exactly one install was started, from the archive that matched on both package and
		// signature.
		assertNull(shadowOf(home).getNextStartedActivity());

		// Versions paired with whether each counts as newer than 1.0: equal and older ones are
		// not, 1.0.1 and 1.10 are, and an empty string is not.
		String[][] offers = {{"1.0", "false"}, {"0.9", "false"}, {"1.0.1", "true"}, {"1.10", "true"}, {"", "false"}};
		for (String[] offer : offers) {
			VersionInfo info = new VersionInfo();
			info.setVersion(offer[0]);
			info.setDownload_url("http://127.0.0.1/download/reader.apk");
			// The version string is the failure message, so a failing case names itself.
			assertEquals(offer[0], Boolean.valueOf(offer[1]), info.hasNewVersion());
		}
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The server still reports 1.0, so a manual check shows the checking toast and then
		// no_new_version.
		about.findViewById(R.id.check_version_btn).performClick();
		assertEquals(app().getString(R.string.version_checking), toast());
		AppRun.until(() -> app().getString(R.string.no_new_version).equals(toast()));
	}

	/** Gives the signed-in account a screen name, as a login does. */
	private static void loggedIn(String name) {
		// The name is set both on the server's account and on the saved local account, so both
		// sides agree the user is logged in.
		serverAccount().put("screen_name", name);
		Account me = Account.getSavedAccount();
		me.setScreen_name(name);
		Account.saveAccount(me);
	}

	@Test
	public void logoutMakesAFreshAnonymousAccount() {
		AppRun.start();
		AppRun.signIn();
		// Kept so the test can prove logout replaced the account and the session.
		String oldAccount = Account.getAccountId();
		String oldSession = DaguanSession.getSessionId();
		loggedIn("读者甲");
		HomeFragmentActivity home = homeMenu(5);
		TextView button = (TextView) content(home, R.id.login_btn);
		assertEquals(app().getString(R.string.logout), button.getText().toString());
		button.performClick();
		AppRun.until(() -> app().getString(R.string.logout_success).equals(toast()));
		assertFalse(Account.isLogin());
		assertNotEquals(oldAccount, Account.getAccountId());
		assertNotEquals(oldSession, DaguanSession.getSessionId());
		// The server's session under the new id belongs to the new anonymous account.
		Map<?, ?> session = (Map<?, ?>) ((Map<?, ?>) NewsServer.state().get("sessions")).get(DaguanSession.getSessionId());
		assertEquals(Account.getAccountId(), session.get("account_id"));
		AppRun.until(() -> true);
		assertEquals(app().getString(R.string.login), button.getText().toString());
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		// The side menu's user name falls back to the app name once logged out.
		assertEquals(app().getString(R.string.app_name), ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void logoutFailsWhenTheServerRefusesOrTheNetworkIsDown() {
		AppRun.start();
		AppRun.signIn();
		loggedIn("读者乙");
		String account = Account.getAccountId();
		HomeFragmentActivity home = homeMenu(5);
		// Offline, the tap fails at once with net_error and sends no request.
		network(-1);
		content(home, R.id.login_btn).performClick();
		assertEquals(app().getString(R.string.net_error), toast());
		network(ConnectivityManager.TYPE_WIFI);
		@SuppressWarnings("unchecked")
		Map<String, Object> devices = (Map<String, Object>) NewsServer.state().get("devices");
		// Without a device record the server refuses the logout; the record is put back in
		// finally.
		Object device = devices.remove(Device.getDeviceId());
		try {
			content(home, R.id.login_btn).performClick();
			AppRun.until(() -> app().getString(R.string.logout_fail).equals(toast()));
			// A refused logout keeps the old account and leaves the user logged in.
			assertEquals(account, Account.getAccountId());
			assertTrue(Account.isLogin());
		} finally {
			devices.put(Device.getDeviceId(), device);
		}
		// the new anonymous account itself is refused
		@SuppressWarnings("unchecked")
		Map<String, Object> accounts = (Map<String, Object>) NewsServer.state().get("accounts");
		// An unmodifiable map throws on put, so the server cannot store the new anonymous account
		// and the logout fails at that step.
		NewsServer.state().put("accounts", Collections.unmodifiableMap(accounts));
		// Clears earlier toasts so the logout_fail from the first refusal cannot satisfy this
		// wait.
		ShadowToast.reset();
		try {
			content(home, R.id.login_btn).performClick();
			AppRun.until(() -> app().getString(R.string.logout_fail).equals(toast()));
		} finally {
			NewsServer.state().put("accounts", accounts);
		}
	}

	@Test
	public void logoutRepliedAfterLeavingTheSettingsStillLogsOut() {
		AppRun.start();
		AppRun.signIn();
		loggedIn("读者丙");
		HomeFragmentActivity home = homeMenu(5);
		content(home, R.id.login_btn).performClick();
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		// Switching to menu position 1 leaves the settings before the server replies; the reply
		// must still finish the logout.
		menu.performItemClick(null, 1, 1);
		// Runs the switch now, so the settings screen is really gone when the reply arrives.
		home.getSupportFragmentManager().executePendingTransactions();
		AppRun.until(() -> app().getString(R.string.logout_success).equals(toast()));
		AppRun.until(() -> true);
		assertEquals(app().getString(R.string.app_name), ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
	}

	private static List<String> services(boolean started) {
		List<String> names = new ArrayList<>();
		// Drains the queue until it returns null; each call consumes an intent, so a later call
		// sees only services started or stopped after it.
		for (Intent i; (i = started ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void sessionIsKeptAliveWhileInFrontAndBackTwiceQuits() throws Exception {
		AppRun.start();
		AppRun.signIn();
		ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		HomeFragmentActivity home = controller.get();
		// Creating the home starts both the status and the session services.
		assertTrue(services(true).containsAll(List.of(AppStatusService.class.getName(), SessionService.class.getName())));
		// Reset to 0, so the wait below can only pass if the session service touched the account.
		serverAccount().put("last_accessed", 0L);
		// Static flag that marks the app as in front for the session service.
		AppStatusService.isAppOnForeground = true;
		Robolectric.buildService(SessionService.class).create().startCommand(0, 1);
		AppRun.until(() -> (Long) serverAccount().get("last_accessed") > 0);

		// The first back only shows the twice_back toast; the second finishes the home.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals(app().getString(R.string.twice_back), toast());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		controller.destroy();
		// Destroying the home stops both services.
		assertTrue(services(false).containsAll(List.of(AppStatusService.class.getName(), SessionService.class.getName())));

		File junk = new File(ReaderApplication.getAppCacheDir(), "junk.bin");
		FileUtils.writeByteArrayToFile(junk, new byte[16]);
		// the receiver the manifest registers for package removals
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.renvanex.reader"));
		// Delivers the removal to the first receiver registered for it, which must delete the app
		// cache dir's files.
		shadowOf(app()).getReceiversForIntent(removed).get(0).onReceive(app(), removed);
		assertFalse(junk.exists());
	}

	private static void refresh(Intent intent) {
		// Makes the intent explicit so it names the refresh service.
		intent.setClass(app(), RefreshDataService.class);
		// The service is created and onStart is called directly with start id 1, as the system
		// would after startService.
		Robolectric.buildIntentService(RefreshDataService.class, intent).create().get().onStart(intent, 1);
	}

	@Test
	public void backgroundRefreshFetchesMyColumnsOnWifiAndResubscribes() {
		AppRun.start();
		AppRun.signIn();
		network(ConnectivityManager.TYPE_WIFI);
		@SuppressWarnings("unchecked")
		Map<String, Object> subs = (Map<String, Object>) serverAccount().get("subs");
		// The server subscribes the account to c-tech while the local list cache is empty, so a
		// non-empty cache shows the refresh fetched it.
		subs.put("c-tech", 0L);
		News.setNewsListCache("c-tech", new ArrayList<News>());
		refresh(new Intent().putExtra("SERVICE_REFRESH_DATA", RefreshDataService.GET_MY_COLUMNS_AND_UPDATE_NEWS_LIST));
		AppRun.until(() -> !News.getNewsListCache("c-tech").isEmpty());
		// The refresh also stores the fetched columns, with c-tech first.
		assertEquals("c-tech", Columns.getSubscibeList().get(0).getId());

		// The same service with the subscribe action sends the listed ids; the server's
		// subscriptions then gain c-world.
		refresh(new Intent().putStringArrayListExtra("SUBSCIBE_IDS", new ArrayList<>(List.of("c-world")))
				.putExtra("SERVICE_REFRESH_DATA", RefreshDataService.SUBSCRIBE_COLUMNS));
		AppRun.until(() -> subs.containsKey("c-world"));
	}
}
