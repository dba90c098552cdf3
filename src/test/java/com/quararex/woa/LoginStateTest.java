/*
 * Checks LoginState's static login state and which codes it calls retryable, and which identity
 * pair ExpLoginState returns for each mix of SessionStore values and enabled modes.
 */
package com.quararex.woa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

	@Test
	public void stateMovesFromZeroOnceAndFromTenOnlyToHundred() {
		// The state is static and this first assert expects 0, so the test needs a process where
		// nothing has moved it yet. The trace: 0 to 10 is taken, 0 and 50 from 10 are ignored, 10
		// to 100 is taken, and 100 does not go back to 10.
		assertEquals(0, LoginState.getState());
		LoginState.setState(10);
		assertEquals(10, LoginState.getState());
		LoginState.setState(0);
		LoginState.setState(50);
		assertEquals(10, LoginState.getState());
		LoginState.setState(100);
		assertEquals(100, LoginState.getState());
		LoginState.setState(10);
		assertEquals(100, LoginState.getState());
	}

	@Test
	public void networkTimeoutAndBusyCodesAreRetryableOthersNot() {
		// Only these three codes are expected to be retryable; 0 and -10801603, which SmsSender
		// returns without send permission, are not.
		assertTrue(LoginState.isRetryableCode(-10801012));
		assertTrue(LoginState.isRetryableCode(-10801016));
		assertTrue(LoginState.isRetryableCode(-10801019));
		assertFalse(LoginState.isRetryableCode(0));
		assertFalse(LoginState.isRetryableCode(-10801603));
	}

	@Test
	public void expLoginInfoFollowsTheConfiguredTypeAndState() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(ExpLoginState.getExpLoginInfo(context));

		// With key 7 at "0" the pair is two nulls once week login is on. With "1", the saved
		// identity comes back only when key 8 is "-1" or strong login is forced.
		SessionStore.saveValue(context, 7, "0");
		assertNull(ExpLoginState.getExpLoginInfo(context));
		ExpLoginState.enableWeekLogin();
		assertArrayEquals(new String[] {null, null}, ExpLoginState.getExpLoginInfo(context));

		SessionStore.saveValue(context, 7, "1");
		ExpLoginState.setStrongLogin(true, "uuid-1", "13800001111");
		assertNull(ExpLoginState.getExpLoginInfo(context));
		SessionStore.saveValue(context, 8, "-1");
		assertArrayEquals(new String[] {"uuid-1", "13800001111"}, ExpLoginState.getExpLoginInfo(context));
		SessionStore.saveValue(context, 8, null);
		ExpLoginState.enableStrongForced();
		assertArrayEquals(new String[] {"uuid-1", "13800001111"}, ExpLoginState.getExpLoginInfo(context));
	}
}
