/*
 * Tests the purr timer that the main screen's time button opens. The full version opens the
 * editable PurrNonStopActivity; the free version opens the read-only PurrNonStopOffActivity, which
 * leads to upgrade. The run is checked through playback, vibration and the button drawable.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurrNonStopTest {

	private MarketBillingService play;
	private Screens s;
	private View button;

	@Before
	public void setUp() {
		play = Host.prepare();
	}

	/**
	 * Passes over any pending cat selector first; on later calls next() just finds none and
	 * returns null.
	 */
	private <T extends Activity> T open(Class<T> cls) {
		s.next(CatSelectorActivity.class);
		button = s.main.findViewById(R.id.timeButton);
		button.performClick();
		return s.next(cls);
	}

	private void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	/**
	 * The timer button's drawable shows whether a countdown is running.
	 */
	private int background() {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void fullTimerPurrsUntilCountdownEnds() throws Exception {
		play.markPurchased(Constants.PRODUCT_FULL_UPGRADE);
		s = new Screens();
		PurrNonStopActivity timer = open(PurrNonStopActivity.class);
		// Setting three minutes stores them but does not start purring.
		click(timer, R.id.minutes_up, 3);
		s.click(timer, R.id.setButton);
		assertFalse(s.app.isPurrNonStop);
		assertEquals(3, s.app.purrNonStopMinutes);
		timer = open(PurrNonStopActivity.class);
		click(timer, R.id.minutes_up, 3);
		click(timer, R.id.seconds_down, 2);
		s.click(timer, R.id.setButton);
		// With these clicks the run is 2000 ms, and purring starts at once, looped and with
		// vibration.
		assertEquals(2000, s.app.getNonStopTime());
		assertTrue(s.app.getCS().playing());
		assertTrue(ReflectionHelpers.<MediaPlayer>getField(s.app.getCS(), "mp_file").isLooping());
		ShadowVibrator vibrator = shadowOf((Vibrator) s.main.getSystemService(Activity.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertEquals(R.drawable.non_stop_pause_button, background());
		// The countdown runs in real time, so this polls for up to 80 × 50 ms = 4 s until playback
		// stops.
		for (int i = 0; i < 80 && s.app.getCS().playing(); i++) {
			Thread.sleep(50);
		}
		// Runs the UI updates posted when the countdown ended.
		Host.idle();
		assertFalse(s.app.getCS().playing());
		assertFalse(vibrator.isVibrating());
		assertFalse(s.app.isPurrNonStop);
		assertEquals(R.drawable.non_stop_start_button, background());
	}

	@Test
	public void freeTimerIsReadOnlyAndOffersUpgrade() {
		s = new Screens();
		PurrNonStopOffActivity timer = open(PurrNonStopOffActivity.class);
		// Every control of the free timer is disabled.
		for (int id : new int[] {R.id.minutes_up, R.id.minutes_down, R.id.seconds_up, R.id.seconds_down, R.id.minutesList, R.id.secondsList}) {
			assertFalse(timer.findViewById(id).isEnabled());
		}
		// Set in the free timer starts nothing and opens upgrade with a timer-specific title.
		s.click(timer, R.id.setButton);
		assertFalse(s.app.isPurrNonStop);
		assertEquals(s.app.getString(R.string.upgrade_from_timer),
				s.next(UpgradeActivity.class).getIntent().getStringExtra("title"));
	}
}
