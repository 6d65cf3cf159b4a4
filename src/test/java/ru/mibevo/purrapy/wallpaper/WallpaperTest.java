/*
 * Drives the live wallpaper engine, its settings screen and the cat selector under Robolectric.
 * Results are checked through app fields, both preference stores and the renderer's state. Each
 * test gets a fresh service and engine, and helpers read the renderer's centre pixel and its
 * plane's buffers by reflection.
 */
package ru.mibevo.purrapy.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.nio.FloatBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ru.mibevo.purrapy.Constants;
import ru.mibevo.purrapy.Host;
import ru.mibevo.purrapy.PurrapyActivity;
import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.R;
import ru.mibevo.purrapy.UpgradeActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	PurrapyApplication app;
	PurrapyWallpaperService service;
	PurrapyWallpaperService.MyEngine engine;
	WallpaperCatSelectorActivity selector;

	@Before
	public void setUp() {
		Host.prepare();
		app = (PurrapyApplication) RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(PurrapyWallpaperService.class);
		engine = (PurrapyWallpaperService.MyEngine) service.onCreateEngine();
	}

	@After
	public void tearDown() {
		engine.onDestroy();
	}

	@Test
	public void engineShowsWallpaperCatAndAppliesSettingsWhenVisible() {
		assertEquals(skin(1), shown());
		app.setSelectedCat(2);
		engine.onVisibilityChanged(true);
		assertTrue(app.likeInApp);
		// Becoming visible copies the app's selected cat into the cat store under wallpaper_cat.
		assertEquals(2, store().getInt("wallpaper_cat", 0));
		assertEquals(skin(2), shown());
		prefs().edit().putBoolean("inApp", false).putBoolean("shadow", true).commit();
		// Edited preferences alone do not reach the app: after a hide and show likeInApp is still
		// true, and only once addChanges has run does the next show apply inApp false and shadow
		// true.
		show();
		assertTrue(app.likeInApp);
		WallpaperHelper.addChanges();
		show();
		assertFalse(app.likeInApp);
		assertTrue(app.w_shadow);
	}

	@Test
	public void engineDeformsUnderTouchesUnlessInAppAndDeformOff() throws Exception {
		prefs().edit().putBoolean("inApp", false).putBoolean("deform_prefs", false).commit();
		engine.onVisibilityChanged(true);
		touch();
		// With inApp and deform_prefs both off, a touch leaves every vertex depth at exactly 0.
		assertEquals(0f, minDepth(), 0f);
		prefs().edit().putBoolean("deform_prefs", true).commit();
		WallpaperHelper.addChanges();
		show();
		touch();
		// Once deform_prefs is on and applied through addChanges and a show, the same touch pushes
		// some vertex below -0.1.
		assertTrue(minDepth() < -0.1f);
	}

	@Test
	public void inAppShadowIsClearedAfterTheLift() throws Exception {
		app.setSettings(true, true, true, true, 4);
		engine.onVisibilityChanged(true);
		touch();
		// Every fourth colour value from index 0 is sampled, and one below 1 shows the touch
		// changed the plane's colours.
		assertTrue(least("colors", 0, 4) < 1f);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
		// The reset is awaited rather than asserted right after the up event: depth returns to 0
		// and each sampled colour value returns to 1.
		Host.waitFor(() -> minDepth() == 0f && least("colors", 0, 4) == 1f);
	}

	@Test
	public void settingsPreferencesDoWhatTheySay() {
		engine.onVisibilityChanged(true);
		PurrapyPreferenceActivity act = settings();
		// Settings rows by position: 0 turns in-app mode off, 1 turns the shadow on, 3 turns
		// deform off, 2 opens the selector, 4 returns to the main activity and 5 closes the
		// screen.
		click(act, 0);
		engine.onVisibilityChanged(true);
		assertFalse(app.likeInApp);
		click(act, 1);
		engine.onVisibilityChanged(true);
		assertTrue(app.w_shadow);
		click(act, 3);
		assertTrue(WallpaperHelper.checkForService(engine));
		assertFalse(prefs().getBoolean("deform_prefs", true));

		// Row 1 is picked by touch rather than an item click, and its result is handed back to the
		// settings screen by hand, which saves and shows cat 2.
		Intent sel = pickCat(act, 1, false);
		ShadowActivity s = shadowOf(selector);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		shadowOf(act).receiveResult(sel, s.getResultCode(), s.getResultIntent());
		assertEquals(2, store().getInt("wallpaper_cat", 0));
		assertEquals(skin(2), shown());

		click(act, 4);
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(PurrapyActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(act.isFinishing());
		act = settings();
		click(act, 5);
		assertTrue(act.isFinishing());
	}

	@Test
	public void freeCatIsSavedLockedCatOffersUpgradeInApp() {
		PurrapyPreferenceActivity act = settings();
		Intent sel = pickCat(act, 1, true);
		ShadowActivity s = shadowOf(selector);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(2, s.getResultIntent().getIntExtra(WallpaperHelper.CAT_ID, 0));
		assertEquals(2, store().getInt("wallpaper_cat", 0));
		// Row 3 is not free, so the selector answers NOT_FREE_CAT, the settings screen finishes,
		// catFromWall is set and the next started activity opens the main screen.
		sel = pickCat(act, 3, true);
		s = shadowOf(selector);
		assertEquals(WallpaperHelper.NOT_FREE_CAT, s.getResultCode());
		shadowOf(act).receiveResult(sel, s.getResultCode(), s.getResultIntent());
		assertTrue(act.isFinishing());
		assertTrue(app.catFromWall);
		PurrapyActivity pa = Robolectric.buildActivity(PurrapyActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult up;
		// The main activity may start others for a result first, so the queue is scanned up to the
		// UpgradeActivity request.
		do {
			up = shadowOf(pa).getNextStartedActivityForResult();
		} while (!UpgradeActivity.class.getName().equals(up.intent.getComponent().getClassName()));
		// Row 3 leads to an upgrade for cat 4, and catFromWall is already cleared once the main
		// activity is set up.
		assertEquals(4, up.intent.getIntExtra("cat_id", 0));
		assertFalse(app.catFromWall);
	}

	// Opens the cat selector from the settings and picks a row: a list item click or the row's touch.
	private Intent pickCat(PurrapyPreferenceActivity act, int pos, boolean item) {
		click(act, 2);
		Intent sel = shadowOf(act).getNextStartedActivityForResult().intent;
		selector = Robolectric.buildActivity(WallpaperCatSelectorActivity.class, sel).setup().get();
		ListView list = (ListView) selector.findViewById(R.id.catListView);
		View row = list.getChildAt(pos);
		if (item) {
			list.performItemClick(row, pos, pos);
		} else {
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		assertTrue(selector.isFinishing());
		return sel;
	}

	private PurrapyPreferenceActivity settings() {
		return Robolectric.buildActivity(PurrapyPreferenceActivity.class).setup().get();
	}

	private void click(PurrapyPreferenceActivity act, int pos) {
		act.getListView().performItemClick(null, pos, pos);
	}

	private void show() {
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
	}

	private void touch() {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
	}

	private float minDepth() {
		// Stride 3 from index 2 takes the third coordinate of each vertex, the depth that the
		// deform tests check.
		return least("vertices", 2, 3);
	}

	private float least(String buffer, int first, int step) {
		FloatBuffer v = ReflectionHelpers.getField(service.renderer.plane, buffer);
		float min = Float.MAX_VALUE;
		// For vertices with first 2 and step 3 this reads indices 2, 5, 8 and so on, and an empty
		// buffer yields Float.MAX_VALUE.
		for (int i = first; i < v.capacity(); i += step) {
			min = Math.min(min, v.get(i));
		}
		return min;
	}

	private int skin(int cat) {
		Bitmap b = BitmapFactory.decodeResource(app.getResources(), app.getCatById(cat).skin);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private int shown() {
		Bitmap b = service.renderer._bitmap;
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Settings live in the default preferences, while the wallpaper cat is kept in this separate
	 * store.
	 */
	private SharedPreferences store() {
		return app.getSharedPreferences(Constants.CAT_STORE_CONFIG, 0);
	}
}
