/*
 * Checks on Robolectric's main looper that postCheckedLogin only queues work when a phone number
 * or a code is present.
 */
package com.quararex.woa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginDispatcherTest {

	@Test
	public void checkedLoginPostsOnlyWhenPhoneOrCodeIsGiven() {
		Context context = RuntimeEnvironment.getApplication();
		LoginDispatcher.postCheckedLogin("svc", null, "  ", "extra", context, null, false);
		LoginDispatcher.postCheckedLogin("svc", "", null, "extra", context, null, false);
		// Null, empty and blank phone and code queue nothing, so the main looper stays idle.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		LoginDispatcher.postCheckedLogin("svc", "13800001111", null, "extra", context, null, false);
		// A phone alone is enough to leave a pending task on the looper.
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
