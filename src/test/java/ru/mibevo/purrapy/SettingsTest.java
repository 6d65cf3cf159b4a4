/*
 * Tests the settings popup reached from the menu. Values are checked in the CAT_STORE_CONFIG
 * preferences and on the application. In the free version the shadow switch leads to upgrade, and
 * a back press from upgrade reopens settings. A last test drives the PurrapyTestMenu tuning
 * screen, which writes static deformation constants on PurrapyApplication.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.vending.billing.MarketBillingService;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MarketBillingService play;
	private SharedPreferences prefs;
	private Screens s;

	@Before
	public void setUp() {
		play = Host.prepare();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CAT_STORE_CONFIG, 0);
	}

	/**
	 * Passes over the starting cat selector, then opens settings through the menu.
	 */
	private SettingsActivity settings() {
		s.next(CatSelectorActivity.class);
		s.menu(R.string.settings);
		return s.next(SettingsActivity.class);
	}

	@Test
	public void freeSetSavesSwitchesAndShadowLeadsToUpgrade() {
		s = new Screens();
		SettingsActivity settings = settings();
		// Each of these switches starts on; one click turns it off, so the saved values read false
		// even with a default of true.
		settings.findViewById(R.id.soundSwitch).performClick();
		settings.findViewById(R.id.vibrationSwitch).performClick();
		settings.findViewById(R.id.breathSwitch).performClick();
		s.click(settings, R.id.setButton);
		assertFalse(prefs.getBoolean("sound", true));
		assertFalse(prefs.getBoolean("vibration", true));
		assertFalse(prefs.getBoolean("catBreathing", true));
		assertFalse(s.app._catBreathing);
		// Set closes settings without opening another popup.
		assertFalse(s.opened());
		// In the free version the shadow switch itself finishes settings, so click() can hand its
		// result straight to the main screen.
		s.click(settings(), R.id.shadowSwitch);
		UpgradeActivity upgrade = s.next(UpgradeActivity.class);
		assertEquals(s.app.getString(R.string.upgrade_from_settings), upgrade.getIntent().getStringExtra("title"));
		assertFalse(s.app.shadow);
		// Backing out of upgrade returns to the main screen, which reopens settings.
		upgrade.onBackPressed();
		s.back(upgrade);
		assertNotNull(s.next(SettingsActivity.class));
	}

	@Test
	public void fullSetSavesShadowAndRadius() {
		play.markPurchased(Constants.PRODUCT_FULL_UPGRADE);
		s = new Screens();
		SettingsActivity settings = settings();
		// In the full version the shadow switch toggles in place and keeps settings open.
		settings.findViewById(R.id.shadowSwitch).performClick();
		assertFalse(settings.isFinishing());
		((SeekBar) settings.findViewById(R.id.deformBar)).setProgress(7);
		s.click(settings, R.id.setButton);
		assertTrue(prefs.getBoolean("shadow", false));
		assertEquals(7, prefs.getInt("deformationRadius", 0));
		assertTrue(s.app.shadow);
	}

	@Test
	public void tuningScreenShowsAndSetsDeformation() {
		PurrapyApplication app = (PurrapyApplication) RuntimeEnvironment.getApplication();
		// The tuning screen's stored values are kept here and put back in finally, so later tests
		// see them unchanged.
		HashMap<String, String> saved = app.getHM();
		try {
			PurrapyTestMenu tuning = Robolectric.buildActivity(PurrapyTestMenu.class).setup().get();
			int[] ids = {R.id.min_r, R.id.max_r, R.id.min_d, R.id.max_d, R.id.ease, R.id.shadow_s, R.id.shadow_e};
			String[] keys = {"min_r", "max_r", "min_d", "max_d", "ease", "shadow_s", "shadow_e"};
			for (int i = 0; i < ids.length; i++) {
				EditText field = tuning.findViewById(ids[i]);
				assertEquals(saved.get(keys[i]), field.getText().toString());
				// Field i gets i + 2, so min_r through shadow_e receive 2 through 8, matching the
				// asserts below.
				field.setText(String.valueOf(i + 2));
			}
			// button1 applies the fields to the static constants and closes the screen.
			tuning.findViewById(R.id.button1).performClick();
			assertTrue(tuning.isFinishing());
			assertEquals(2, PurrapyApplication.DEFORMATION_MIN_RADIUS);
			assertEquals(3, PurrapyApplication.DEFORMATION_MAX_RADIUS);
			assertEquals(4f, PurrapyApplication.MIN_DEFORMATION, 0);
			assertEquals(5f, PurrapyApplication.MAX_DEFORMATION, 0);
			assertEquals(6f, PurrapyApplication.EASE_DEFORMATION, 0);
			assertEquals(7f, PurrapyApplication.COLOR_START, 0);
			assertEquals(8f, PurrapyApplication.COLOR_EASE, 0);
		} finally {
			app.setHM(saved);
		}
	}
}
