package com.quararex.woa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.quararex.woa.android.callback.CustomMobileLoginCallBack;
import com.quararex.woa.android.callback.DeviceCallBack;
import com.quararex.woa.android.callback.MobileLoginCallBack;
import com.quararex.woa.android.callback.PwdLoginCallBack;
import com.renvanex.reader.AppRun;
import com.renvanex.reader.stub.LoginServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Test support: the login stand-in, and the phone around the SDK: a SIM with its number, the permissions, a
 * network, and a radio that reports each SMS as sent and hands it to the stand-in's SMS gateway.
 */
public final class WoaRun {
	public static final String PHONE = "13800001111";
	/** The sent report the radio gives. */
	public static int radioResult;
	/** While set, the gateway holds texts back until releaseSms(). */
	public static boolean holdSms;
	private static final List<String> held = new ArrayList<>();

	private WoaRun() {
	}

	/** Starts the stand-in (AppConfig may have been loaded by an earlier test) and readies the phone. */
	public static Application start() {
		AppConfig.hosts = new String[] {LoginServer.startOnce()};
		RequestLock.unlock(); // a task of a failed earlier test may still hold it
		radioResult = Activity.RESULT_OK;
		holdSms = false;
		held.clear();
		System.setProperty("woa.poll.delay", "50");
		System.setProperty("woa.poll.interval", "50");
		System.setProperty("woa.poll.maxTime", "5000");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
				Manifest.permission.INTERNET);
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(telephony).setDeviceId("860000000000001");
		shadowOf(telephony).setLine1Number("+86" + PHONE);
		return app;
	}

	/** Runs the main looper, passing each SMS the app sends on, until the condition holds. */
	public static void until(final Callable<Boolean> condition) {
		AppRun.until(() -> {
			deliverSms();
			return condition.call();
		});
	}

	private static void deliverSms() throws PendingIntent.CanceledException {
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
		if (sms != null) {
			radio.clearLastSentTextMessageParams();
			held.add(sms.getText());
			if (!holdSms) {
				releaseSms();
			}
			if (sms.getSentIntent() != null) {
				sms.getSentIntent().send(radioResult);
			}
		}
	}

	public static void releaseSms() {
		holdSms = false;
		for (String text : held) {
			LoginServer.sms(PHONE, AppConfig.smsPort, text);
		}
		held.clear();
	}

	/** Records what the SDK's callbacks get, as "code|message|result". */
	public static class Got implements DeviceCallBack, MobileLoginCallBack, PwdLoginCallBack, CustomMobileLoginCallBack {
		public final List<String> calls = new CopyOnWriteArrayList<>();
		private int read;

		@Override
		public void callBack(int code, String message, String result) {
			calls.add(code + "|" + message + "|" + result);
		}

		@Override
		public void callBack(int code, String message, String serviceName, String flowId) {
			calls.add(code + "|" + message + "|" + serviceName);
		}

		/** Waits for the next call not yet read and returns it. */
		public String next() {
			until(() -> calls.size() > read);
			return calls.get(read++);
		}
	}
}
