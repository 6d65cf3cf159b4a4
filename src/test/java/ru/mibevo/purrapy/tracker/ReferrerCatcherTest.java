/*
 * Checks that a referrer caught from an install-referrer broadcast reaches analytics when the main
 * activity starts, and that a later broadcast without the referrer extra does not replace it.
 */
package ru.mibevo.purrapy.tracker;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.mibevo.purrapy.Host;
import ru.mibevo.purrapy.PurrapyActivity;

@RunWith(RobolectricTestRunner.class)
public class ReferrerCatcherTest {

	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	@After
	public void forget() {
		// ReferrerCatcher.referrer is static, so it is reset after each test to keep a caught
		// referrer from leaking into the next.
		ReferrerCatcher.referrer = "";
	}

	@Test
	public void receivedReferrerGoesToAnalyticsAtNextStart() {
		Host.prepare();
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(INSTALL_REFERRER).putExtra("referrer", "utm_source=friend"));
		// one without the extra keeps the first
		app.sendBroadcast(new Intent(INSTALL_REFERRER));
		Host.idle();
		Robolectric.buildActivity(PurrapyActivity.class).setup();
		// The analytics tracker logs each setReferrer call under its tag as "referrer " followed
		// by the value.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(l -> l.msg.equals("referrer utm_source=friend")));
	}
}
