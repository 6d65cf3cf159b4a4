/*
 * Test setup shared by the Robolectric tests. prepare must run before the app starts: it adds an
 * accelerometer, gives every media source a 1000 ms duration, and routes the billing bind to a
 * MarketBillingService it returns. idle and waitFor let tests drain the main looper or poll the
 * app's timers.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import ru.mibevo.purrapy.billing.Consts;

/** What a device gives the app: an accelerometer, its sounds' media info and Google Play's billing service. */
public final class Host {

	private Host() {
	}

	public static MarketBillingService prepare() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay, so sound playback
		// can proceed under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MarketBillingService play = new MarketBillingService();
		// The intent must match BillingService's bind intent in both action and package, so that
		// bindService succeeds and connects to play.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), play);
		return play;
	}

	public static void idle() {
		// Runs everything posted to the main looper, such as handler posts and AsyncTask results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to 2 s for the app's timers to make the condition true. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 × 20 ms. The final assert fails the test if the condition is still
		// false.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}
}
