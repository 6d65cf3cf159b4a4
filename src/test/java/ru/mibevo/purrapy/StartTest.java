/*
 * Tests first start and repeat visits. A first visit opens the cat selector and then the naming
 * popup, and the chosen cat and name survive a rebuilt application on the same base context. Each
 * new Screens counts as one visit; every third visit asks for a rating until the user rates.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private SharedPreferences prefs;
	private Screens s;

	@Before
	public void setUp() {
		Host.prepare();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CAT_STORE_CONFIG, 0);
	}

	@Test
	public void firstVisitChoosesAndNamesCatKeptAfterRestart() {
		s = new Screens();
		// Before any choice, the plane does not show cat 2's skin.
		assertFalse(s.shows(2));
		// Position 1 is the cat with id 2; the selector lists 6 cats.
		ListView cats = s.choose(1).findViewById(R.id.catListView);
		assertEquals(6, cats.getAdapter().getCount());
		CatNameActivity naming = s.next(CatNameActivity.class);
		((EditText) naming.findViewById(R.id.name_input)).setText("Tom");
		s.click(naming, R.id.button_ok);
		assertTrue(s.shows(2));
		assertFalse(s.app.firstVisit);

		// A second application on the same base context rereads the saved preferences the way a
		// restart would.
		PurrapyApplication restarted = new PurrapyApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
				ClassParameter.from(Context.class, s.app.getBaseContext()));
		restarted.onCreate();
		restarted.killTimer();
		assertEquals(2, restarted.getSelectedCat().id);
		assertEquals("Tom", restarted.getSelectedCat().user_name);
		assertFalse(restarted.firstVisit);
	}

	@Test
	public void everyThirdVisitAsksToRateUntilRated() {
		RateActivity rate = visits(3);
		// Later dismisses the prompt without writing the rate key, so it will ask again.
		s.click(rate, R.id.button_later);
		assertFalse(prefs.contains("rate"));
		rate = visits(3);
		rate.findViewById(R.id.button_rate).performClick();
		assertTrue(prefs.getBoolean("rate", false));
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ru.mibevo.purrapy", store.getDataString());
		// After rating, the third visit opens no rate popup.
		assertNull(visits(3));
	}

	/**
	 * Only the last of the n main screens is kept; the rate popup is looked for on it.
	 */
	private RateActivity visits(int n) {
		for (int i = 0; i < n; i++) {
			s = new Screens();
		}
		return s.next(RateActivity.class);
	}
}
