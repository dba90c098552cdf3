package com.quararex.woa.example;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quararex.woa.GetMobileNumTask;
import com.quararex.woa.LoginDispatcher;
import com.quararex.woa.MobileLoginTask;
import com.quararex.woa.SessionStore;
import com.quararex.woa.SmsSender;
import com.quararex.woa.WoaRun;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of a host app's part in the login SDK: set the app key, then find the phone's number, log in by SMS,
 * log in by name and password, and send an SMS. The phone (SIM, permissions, SMS radio) and the login server are
 * the stand-ins WoaRun and LoginServer. Not a default test: mvn test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
	private final List<String> results = new CopyOnWriteArrayList<>();

	@Test
	public void hostAppRunsTheLoginJobs() {
		Application app = WoaRun.start();
		SessionStore.saveValue(app, 0, "demo");

		new GetMobileNumTask(app, false, (code, text, phone) -> done("number", code, phone), null).execute(new String[0]);
		WoaRun.until(() -> results.size() == 1);
		new MobileLoginTask(app, (code, text, reply) -> done("sms login", code, reply), false, null).execute(new String[0]);
		WoaRun.until(() -> results.size() == 2);
		LoginDispatcher.postNameLogin("demo", "reader01", "pass01", app,
				(code, text, reply) -> done("name login", code, reply), false);
		WoaRun.until(() -> results.size() == 3);
		done("sms", SmsSender.sendSms(app, "10690000", "hello"), null);

		for (String result : results) {
			System.out.println(result);
			assertEquals("0", result.split("\\|")[1]);
		}
	}

	private void done(String job, int code, String result) {
		results.add(job + "|" + code + "|" + result);
	}
}
