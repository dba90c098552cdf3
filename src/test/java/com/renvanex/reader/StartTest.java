package com.renvanex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvanex.reader.model.DaguanSession;
import com.renvanex.reader.utils.StringUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCreatesAnIdentityAndOpensHome() {
		AppRun.start();
		final CoverPageActivity cover = Robolectric.buildActivity(CoverPageActivity.class).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cover).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(StringUtils.isNotEmpty(DaguanSession.getSessionId()));
		assertTrue(cover.isFinishing());
	}
}
