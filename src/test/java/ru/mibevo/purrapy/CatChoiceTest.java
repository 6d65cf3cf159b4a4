/*
 * Robolectric tests of choosing cats through the Screens helper. A locked cat is shown for a
 * shortened trial, after which the upgrade screen opens, and Back returns to the earlier cat. The
 * naming screen's cancel reopens the selector, and OK with an empty name stores the current-cat
 * label.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatChoiceTest {

	/**
	 * TRY_TIME is a static that one test changes, so it is saved here and restored in tearDown for
	 * later tests.
	 */
	private final int tryTime = Constants.TRY_TIME;
	private Screens s;

	@Before
	public void setUp() {
		Host.prepare();
		s = new Screens();
	}

	@After
	public void tearDown() {
		Constants.TRY_TIME = tryTime;
	}

	@Test
	public void lockedCatIsTriedThenUpgradeOfferedAndBackRevertsIt() throws Exception {
		// A short trial lets the upgrade screen open within the polling below.
		Constants.TRY_TIME = 300;
		s.choose(2);
		assertTrue(s.shows(3));
		assertFalse(s.opened());
		// Polls up to 40 × 50 ms, that is 2 s, for the trial's timer to start the upgrade screen.
		for (int i = 0; i < 40 && shadowOf(s.main).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(50);
		}
		UpgradeActivity upgrade = s.next(UpgradeActivity.class);
		// The upgrade screen is told which cat was tried, here 3.
		assertEquals(3, upgrade.getIntent().getIntExtra("cat_id", 0));
		// Back is expected to return false while reverting to cat 1 and reopening the selector.
		assertFalse(s.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, s.app.getSelectedCat().id);
		assertTrue(s.shows(1));
		assertFalse(s.shows(3));
		assertNotNull(s.next(CatSelectorActivity.class));
	}

	@Test
	public void namingOkSavesEmptyAsCurrentCatAndCancelReopensSelector() {
		s.choose(1);
		CatNameActivity naming = s.next(CatNameActivity.class);
		s.click(naming, R.id.button_cancel);
		s.choose(1);
		naming = s.next(CatNameActivity.class);
		((EditText) naming.findViewById(R.id.name_input)).setText("");
		s.click(naming, R.id.button_ok);
		String current = s.app.getString(R.string.your_current_cat);
		// The empty input is replaced by the your_current_cat string as the chosen cat's name.
		assertEquals(current, s.app.getCatById(2).user_name);
		// The name is also persisted under "cats" in the CAT_STORE_CONFIG preferences.
		assertTrue(s.app.getSharedPreferences(Constants.CAT_STORE_CONFIG, 0).getString("cats", "").contains(current));
	}
}
