/*
 * Tests purchases through the billing service returned by Host.prepare. A product marked purchased
 * there is reported as bought when the app asks for it. upgrade() walks Menu, then
 * UpgradeActivity, then a buy button, then an OK result to the main screen. Restart checks build a
 * second PurrapyApplication on the same base context, so it rereads what the first one saved.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private MarketBillingService play;
	private PurrapyApplication app;
	private Screens screens;

	@Before
	public void setUp() {
		play = Host.prepare();
		app = (PurrapyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void unpaidUpgradeRevertsTrialCat() {
		// Position 2 in the selector is the cat with id 3, which is locked and selected only on
		// trial.
		start().choose(2);
		assertEquals(3, app.selectedCat);
		// Nothing is marked purchased, so the billing answer reverts the selection to cat 1.
		upgrade(R.id.buyFull);
		assertEquals(1, app.selectedCat);
		assertFalse(app.fullVersion);
		assertTrue(app.getCatById(3).isNotAvailable());
	}

	@Test
	public void purchasesUnlockAndAreKeptAfterRestart() {
		start();
		// Marked before the buttons are clicked, so each billing answer reports the product as
		// owned.
		play.markPurchased(Constants.PRODUCT_CAT3);
		play.markPurchased(Constants.PRODUCT_FULL_UPGRADE);
		// Buying the content unlocks cat 3 but leaves the full upgrade, so the upgrade menu entry
		// stays.
		upgrade(R.id.buyContent);
		assertFalse(app.getCatById(3).isNotAvailable());
		assertTrue(hasUpgrade(app));
		upgrade(R.id.buyFull);
		assertTrue(app.fullVersion);
		assertFalse(hasUpgrade(app));
		screens.menu(R.string.change_cat);
		// Position 4 is the cat with id 5; confirming its name makes it the selected cat that is
		// saved.
		screens.choose(4);
		screens.click(screens.next(CatNameActivity.class), R.id.button_ok);
		PurrapyApplication again = new PurrapyApplication();
		shadowOf(again).callAttach(app.getBaseContext());
		again.onCreate();
		assertTrue(again.getCatById(3).purchased);
		// Cat 4 is usable through the full version but is not recorded as purchased on its own.
		assertFalse(again.getCatById(4).purchased);
		assertTrue(again.fullVersion);
		assertEquals(5, again.getSelectedCat().id);
	}

	@Test
	public void restoreAtStartReportsPurchases() {
		// Both purchases exist before the main screen starts, so only the restore at start can
		// report them.
		play.markPurchased(Constants.PRODUCT_FULL_UPGRADE);
		play.markPurchased(Constants.PRODUCT_CAT5);
		assertFalse(app.isRestored());
		start();
		assertTrue(app.isRestored());
		assertTrue(app.fullVersion);
		assertTrue(app.getCatById(5).purchased);
		assertFalse(app.getCatById(4).purchased);
	}

	@Test
	public void mobilePaymentBroadcast() {
		start();
		pay(1);
		assertFalse(app.getCatById(4).purchased);
		pay(2);
		assertTrue(app.getCatById(4).purchased);
	}

	/**
	 * Status 1 leaves the product unbought and status 2 buys it; idling lets the broadcast
	 * receiver run.
	 */
	private void pay(int status) {
		app.sendBroadcast(new Intent("ru.mibevo.purrapy.PAYMENT_STATUS_CHANGED")
				.putExtra("billing_status", status).putExtra("product_name", Constants.PRODUCT_CAT4));
		Host.idle();
	}

	private Screens start() {
		screens = new Screens();
		return screens;
	}

	// Menu -> Upgrade -> click -> result back to the main screen -> billing answer.
	private void upgrade(int viewId) {
		screens.menu(R.string.upgrade);
		UpgradeActivity up = screens.next(UpgradeActivity.class);
		screens.click(up, viewId);
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
	}

	/**
	 * Scans the application's menu model, not the menu views, for the upgrade entry.
	 */
	private static boolean hasUpgrade(PurrapyApplication a) {
		for (AppMenuItem item : a.getMenu()) {
			if (item.title == R.string.upgrade) {
				return true;
			}
		}
		return false;
	}
}
