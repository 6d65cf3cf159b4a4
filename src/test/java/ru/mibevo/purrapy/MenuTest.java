/*
 * Tests the app menu popup through Screens. Touching an item finishes the menu with that item's
 * title id as its result code. The main screen then opens the popup that answers it, which next()
 * picks up. Most tests first pass over the cat selector a new main screen opens, so later next()
 * calls find only the menu's own popups.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import ru.mibevo.purrapy.tracker.Tracker;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MarketBillingService play;
	private Screens s;

	@Before
	public void setUp() {
		play = Host.prepare();
	}

	@Test
	public void freeMenuItemsOpenTheirScreens() {
		s = new Screens();
		s.next(CatSelectorActivity.class);
		s.menu(R.string.change_cat);
		// items is filled by menu(); the free version lists the upgrade entry.
		assertTrue(s.items.contains(s.app.getString(R.string.upgrade)));
		assertNotNull(s.next(CatSelectorActivity.class));
		s.menu(R.string.settings);
		assertNotNull(s.next(SettingsActivity.class));
		s.menu(R.string.upgrade);
		assertNotNull(s.next(UpgradeActivity.class));
		s.menu(R.string.how_to);
		// Close finishes the popup without opening another one, so opened() finds nothing pending.
		s.click(s.next(HowToOffActivity.class), R.id.close);
		assertFalse(s.opened());
		s.menu(R.string.how_to);
		s.click(s.next(HowToOffActivity.class), R.id.goToButton);
		assertNotNull(s.next(UpgradeActivity.class));
		s.menu(R.string.tell_friend);
		// The chooser is started with plain startActivity, not for a result, so it is read from
		// the started-activities queue rather than through next().
		Intent chooser = shadowOf(s.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(s.app.getString(R.string.share),
				chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		// Earlier steps leave tracking hits pending; exit must finish the main screen and leave
		// none pending.
		assertFalse(Tracker.track().getPendingHits().isEmpty());
		s.menu(R.string.exit);
		assertTrue(s.main.isFinishing());
		assertTrue(Tracker.track().getPendingHits().isEmpty());
	}

	@Test
	public void fullMenuHasNoUpgradeAndClosesOnOutsideTouch() {
		// Marked before Screens is built, so the purchase is already known when the main screen
		// starts.
		play.markPurchased(Constants.PRODUCT_FULL_UPGRADE);
		s = new Screens();
		s.next(CatSelectorActivity.class);
		// Title 0 opens the menu and lists its items without touching any.
		AppMenuActivity menu = s.menu(0);
		assertFalse(s.items.contains(s.app.getString(R.string.upgrade)));
		// An outside touch must finish the menu, since back() asserts that it is finishing.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		s.back(menu);
		assertFalse(s.opened());
		// Once the menu closes, the menu button goes back to its plain drawable.
		assertEquals(R.drawable.menu_button,
				shadowOf(s.main.findViewById(R.id.appMenuButton).getBackground()).getCreatedFromResId());
		s.menu(R.string.how_to);
		// In the full version, how_to opens HowToActivity instead of HowToOffActivity.
		assertNotNull(s.next(HowToActivity.class));
	}

	@Test
	public void recycledMenuRowOpensItsOwnItem() {
		s = new Screens();
		s.next(CatSelectorActivity.class);
		AppMenuActivity menu = s.menu(0);
		ListView list = menu.findViewById(R.id.listMenu);
		// Asks for the last row while passing the first row as the view to reuse, so the adapter
		// must rebind the recycled view to the last item, which is exit.
		View row = list.getAdapter().getView(list.getCount() - 1, list.getChildAt(0), list);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The result code is the touched item's title string id.
		assertEquals(R.string.exit, shadowOf(menu).getResultCode());
	}

	@Test
	public void menuKeyOpensTheMenuInLandscape() {
		// The display is rotated before the main screen is built, so it starts in landscape.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		s = new Screens();
		// The options-menu key path, instead of the menu button, must still open AppMenuActivity.
		s.main.openOptionsMenu();
		AppMenuActivity menu = s.next(AppMenuActivity.class);
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		s.back(menu);
		assertEquals(R.drawable.menu_button,
				shadowOf(s.main.findViewById(R.id.appMenuButton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void liveWallpaperIntroOpensChooser() {
		s = new Screens();
		s.main.findViewById(R.id.wallButton).performClick();
		// goToButton finishes the intro, and the main screen answers by starting the live
		// wallpaper chooser.
		s.click(s.next(LiveWallpaperActivity.class), R.id.goToButton);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(s.main).getNextStartedActivity().getAction());
	}
}
