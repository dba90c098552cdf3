/*
 * Robolectric tests that drive the login SDK's tasks, dialogs and dispatcher against a stub login
 * server. Each test starts the fake phone through WoaRun and reads callback results from a Got
 * sink as code|message|data strings. Where needed it checks server state through LoginServer.
 * Covered: SMS-based number lookup and login, dialog flows with cancel and captcha, SMS send
 * reporting, ordered preflight checks, polling timeout, and the busy code for overlapping tasks.
 */
package com.quararex.woa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvanex.reader.AppRun;
import com.renvanex.reader.stub.LoginServer;

import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Result sink shared by most tests; each expected callback is taken with one next() call.
	 */
	private final WoaRun.Got got = new WoaRun.Got();
	private Application app;
	private Activity activity;

	@Before
	public void phone() {
		// Slot 0 gets a known app key before each test, so the app-key check passes unless a test
		// clears it.
		app = WoaRun.start();
		SessionStore.saveValue(app, 0, "demo");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void getMobileNumTaskFindsTheNumberBySms() {
		new GetMobileNumTask(activity, true, got, "ext").execute(new String[0]);
		// A successful number lookup reports code 0, the message, and the fake phone's number as
		// data.
		assertEquals("0|成功|" + WoaRun.PHONE, got.next());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The shared progress dialog field is cleared once the task finishes.
		assertNull(LoginState.progressDialog);
	}

	@Test
	public void mobileLoginTaskLogsInWithTheUuidItTexted() throws Exception {
		new MobileLoginTask(activity, got, true, null).execute(new String[0]);
		// The data part is the server's JSON reply, whose sessionId maps back to the account bound
		// to the phone.
		String[] first = got.next().split("\\|");
		assertEquals("0", first[0]);
		assertEquals(WoaRun.PHONE, phoneOf(LoginServer.accountOf(session(first[2]))));
		// the next run logs in with the remembered session, without another SMS
		new MobileLoginTask(activity, got, true, null).execute(new String[0]);
		// Both replies' sessions resolve to the same account.
		assertEquals(LoginServer.accountOf(session(first[2])), LoginServer.accountOf(session(got.next().split("\\|")[2])));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void dispatcherLoginsEndInTheirCallbacks() throws Exception {
		// The name-and-password form appears as an AlertDialog; the test waits for it, fills its
		// two fields in order, and submits.
		LoginDispatcher.postLogin(got, activity, false, true, "svc");
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog screen = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout form = (LinearLayout) shadowOf(screen).getView();
		((EditText) form.getChildAt(0)).setText("reader01");
		((EditText) form.getChildAt(1)).setText("pass01");
		screen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stub server maps reader01 with pass01 to account 100001.
		assertEquals("100001", LoginServer.accountOf(session(got.next().split("\\|")[2])));

		// With a phone only, the server texts a code, which is then read back from server state
		// for the second call.
		LoginDispatcher.postCheckedLogin("svc", WoaRun.PHONE, null, null, activity, got, false);
		assertTrue(got.next().startsWith("0|"));
		LoginDispatcher.postCheckedLogin("svc", WoaRun.PHONE, textedCode(), null, activity, got, false);
		assertEquals(WoaRun.PHONE, phoneOf(LoginServer.accountOf(session(got.next().split("\\|")[2]))));

		// Field names and values pair by position, and the email form reaches the same account as
		// the name login.
		LoginDispatcher.postArrayLogin("svc", new String[] {"email", "password"},
				new String[] {"reader01@example.com", "pass01"}, activity, got, false);
		assertEquals("100001", LoginServer.accountOf(session(got.next().split("\\|")[2])));
		LoginDispatcher.postArrayLogin("svc", null, new String[] {"x"}, activity, got, false);
		// Null field names post nothing, as the idle main looper shows.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void phoneCodeAndCaptchaDialogs() throws Exception {
		// The phone dialog is prefilled with the device's number in field 101; confirming it opens
		// the code dialog, whose field 111 takes the texted code.
		new PhoneInputDialog(activity, false, null, got, "svc", true).run();
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(WoaRun.PHONE, ((EditText) phone.findViewById(101)).getText().toString());
		phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != phone);
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) code.findViewById(111)).setText(textedCode());
		code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String[] loggedIn = got.next().split("\\|");
		// Here the service name is the third part and the session reply the second, unlike the
		// dispatcher results above.
		assertEquals("svc", loggedIn[2]);
		assertEquals(WoaRun.PHONE, phoneOf(LoginServer.accountOf(session(loggedIn[1]))));
		new PhoneInputDialog(activity, false, null, got, "svc", true).run();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		new VerifyCodeDialog(activity, got, "svc").run();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling either dialog reports the user-cancelled code with the service name as data,
		// once per dialog.
		assertEquals("-10801020|用户已取消|svc", got.next());
		assertEquals("-10801020|用户已取消|svc", got.next());

		// after a wrong password the server asks for a captcha, and the dialog shows that session's code drawn
		LoginDispatcher.postNameLogin("svc", "reader03", "wrong", activity, got, false);
		// A wrong password fails with null data.
		assertEquals("-10801005|用户名或密码错误|null", got.next());
		// Kept so the wait below notices when a different dialog, the captcha, appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		LoginDispatcher.postNameLogin("svc", "reader03", "pass03", activity, got, false);
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
		AppRun.until(() -> ((ImageView) captcha.findViewById(10)).getDrawable() != null);
		// The expected text comes from the stub server's single pending captcha, and the image in
		// view 10 must match the stub's rendering of that text.
		String typed = ((Map<?, Map<String, String>>) LoginServer.state().get("captchas")).values().iterator().next()
				.get("captcha");
		byte[] drawn = LoginServer.picture(typed);
		assertTrue(((BitmapDrawable) ((ImageView) captcha.findViewById(10)).getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeByteArray(drawn, 0, drawn.length)));
		((EditText) captcha.findViewById(20)).setText(typed);
		captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Typing the captcha into view 20 and confirming completes the login as account 100003.
		assertEquals("100003", LoginServer.accountOf(session(got.next().split("\\|")[2])));
	}

	@Test
	public void sendSmsAndWaitReturnsTheSentReport() throws Exception {
		// A sent report maps to 0, a generic radio failure to -10801016, and a denied SEND_SMS
		// permission to -10801603.
		assertEquals(0, sendAndWait());
		WoaRun.radioResult = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
		assertEquals(-10801016, sendAndWait());
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		assertEquals(-10801603, sendAndWait());
	}

	@Test
	public void numberChecksRunInOrderWithTheirCodes() {
		// Sets up a phone on which every check fails, then fixes one condition at a time, so each
		// result shows which check runs next and its code.
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(telephony).setSubscriberId(null);
		SessionStore.saveValue(app, 0, null);
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.INTERNET);
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Order shown: SIM present, SIM readable by subscriber ID, app key set, SMS permission,
		// internet permission, network connected, then the server's GUID.
		assertEquals("-10801303|未插入SIM卡|null", number());
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		assertEquals("-10801309|无法读取SIM卡|null", number());
		shadowOf(telephony).setSubscriberId("460001234567890");
		assertEquals("-10801004|未设置应用标识|null", number());
		// Any non-empty key passes the local check; this unknown key only fails later, at the
		// server.
		SessionStore.saveValue(app, 0, "unknown");
		assertEquals("-10801013|缺少必要的权限|null", number());
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		assertEquals("-10801014|缺少网络访问权限|null", number());
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		assertEquals("-10801016|网络不可用或短信发送失败|null", number());
		// MobileLoginTask hits the same network check and reports the same code.
		new MobileLoginTask(app, got, false, null).execute(new String[0]);
		assertEquals("-10801016|网络不可用或短信发送失败|null", got.next());
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// the server knows no such app key and gives no GUID
		assertEquals("-10801002|获取GUID失败|null", number());
	}

	@Test
	public void pollingWaitsWhilePendingUntilMaxTime() throws Exception {
		// While SMS is held the server has not received the text, so each poll stays pending.
		WoaRun.holdSms = true;
		// A maxTime of 300 makes both tasks time out, each with its own code.
		System.setProperty("woa.poll.maxTime", "300");
		new MobileLoginTask(app, got, false, null).execute(new String[0]);
		assertEquals("-10801021|超时|null", got.next());
		assertEquals("-10801012|获取超时|null", number());
		// the uuid already texted is polled again, and the login ends once the server has the SMS
		System.setProperty("woa.poll.maxTime", "5000");
		new MobileLoginTask(app, got, false, null).execute(new String[0]);
		// The SMS is released while the second task is still polling within its larger limit.
		Thread.sleep(300);
		WoaRun.releaseSms();
		assertTrue(got.next().startsWith("0|成功|{"));
	}

	@Test
	public void aSecondTaskWhileOneRunsGetsTheBusyCode() {
		WoaRun.holdSms = true;
		new MobileLoginTask(app, got, false, null).execute(new String[0]);
		// Confirms the first task has sent its SMS and is held mid-run.
		AppRun.until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		WoaRun.Got second = new WoaRun.Got();
		for (int i = 0; i < 2; i++) {
			// Run on the thread pool so it overlaps the held first task; each extra attempt gets
			// the busy code, and the first task still succeeds after release.
			new MobileLoginTask(app, second, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			assertEquals("-10801019|已有请求正在处理|null", second.next());
		}
		WoaRun.releaseSms();
		assertTrue(got.next().startsWith("0|"));
	}

	private String number() {
		// Runs a number lookup on the application context and returns its single result.
		new GetMobileNumTask(app, false, got, null).execute(new String[0]);
		return got.next();
	}

	private int sendAndWait() throws Exception {
		// sendSmsAndWait waits for the send report, so it runs off the test thread while
		// WoaRun.until waits for it to finish.
		FutureTask<Integer> send = new FutureTask<>(() -> SmsSender.sendSmsAndWait(app, "10690000", "WOAMx-2-d-35"));
		new Thread(send).start();
		WoaRun.until(send::isDone);
		return send.get();
	}

	private static String session(String reply) throws Exception {
		// Pulls sessionId from a JSON login reply.
		return new JSONObject(reply).getString("sessionId");
	}

	@SuppressWarnings("unchecked")
	private static String phoneOf(String account) {
		// Reads an account's phone from the stub server's accounts map.
		return ((Map<String, Map<String, String>>) LoginServer.state().get("accounts")).get(account).get("phone");
	}

	@SuppressWarnings("unchecked")
	private static String textedCode() {
		// The code the stub server texted to the fake phone.
		return ((Map<String, Map<String, String>>) LoginServer.state().get("codes")).get(WoaRun.PHONE).get("code");
	}
}
