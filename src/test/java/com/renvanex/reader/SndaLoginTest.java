/*
 * Drives the SNDA login the way a user reaches it. The login screen's button starts
 * SndaLoginActivity, and the test builds that screen from the very intent that was started. The
 * screen is fed empty, wrong and right credentials and must finish with RESULT_OK. Its result is
 * then handed back to the login screen, which should open FirstLoginActivity, while NewsServer's
 * state records the bind under the SNDA user id.
 */
package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quararex.woa.WoaRun;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.stub.NewsServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SndaLoginTest {

	@Test
	public void shandaLoginSavesTheSndaUserAndTheLoginScreenBindsIt() {
		AppRun.start();
		AppRun.signIn();
		WoaRun.start();
		LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
		login.findViewById(R.id.btn_login_bf).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		SndaLoginActivity snda = Robolectric.buildActivity(SndaLoginActivity.class, open).setup().get();
		EditText name = (EditText) snda.findViewById(R.id.user_name);
		EditText password = (EditText) snda.findViewById(R.id.password);
		snda.findViewById(R.id.btn_login).performClick();
		// The name is checked before the password, so with both fields empty only the name toast
		// appears.
		assertEquals(snda.getString(R.string.username_must_not_empty), AppRun.toast());
		name.setText("reader02");
		snda.findViewById(R.id.btn_login).performClick();
		assertEquals(snda.getString(R.string.password_must_not_empty), AppRun.toast());
		password.setText("wrong");
		snda.findViewById(R.id.btn_login).performClick();
		// A wrong password is sent to the server and its error toast arrives asynchronously, hence
		// the wait; the screen stays open for another try.
		AppRun.until(() -> "用户名或密码错误".equals(AppRun.toast()));
		assertFalse(snda.isFinishing());

		name.setText("reader01");
		password.setText("pass01");
		snda.findViewById(R.id.btn_login).performClick();
		AppRun.until(() -> snda.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(snda).getResultCode());
		// The saved user id comes from the server's account for reader01, not from the typed name.
		assertEquals("100001", Spkeys.getSNDAUserInfo().getUserId());
		assertEquals("reader01", Spkeys.getSNDAUserInfo().getScreenName());
		// Robolectric does not pass results between activities by itself, so the login screen is
		// handed the result for the intent it started.
		shadowOf(login).receiveResult(open, Activity.RESULT_OK, null);
		AppRun.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(FirstLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((Map<?, ?>) NewsServer.state().get("binds")).containsKey("SNDA:100001"));
	}

}
