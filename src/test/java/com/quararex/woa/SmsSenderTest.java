/*
 * Drives SmsSender.sendSms against Robolectric's SmsManager shadow, once with SEND_SMS granted and
 * once denied, and checks both the returned code and what the shadow radio recorded.
 */
package com.quararex.woa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sendsTheTextToThePort() {
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		assertEquals(0, SmsSender.sendSms(app, "10690000", "WOAMguid-2-dev-35"));
		// The shadow keeps the last sent text, so destination and body can be checked after the
		// call returns 0.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10690000", sent.getDestinationAddress());
		assertEquals("WOAMguid-2-dev-35", sent.getText());
	}

	@Test
	public void refusesWithoutSendPermission() {
		// Clearing first means the null check below can pass only if this refused call sent
		// nothing, not because an earlier text was already gone.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
		assertEquals(-10801603, SmsSender.sendSms(app, "10690000", "WOAMguid-2-dev-35"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
