/*
 * Tests stroking, tapping, shaking and breathing on the GL plane and the CatSound player of a
 * running PurrapyActivity. Private fields are reached through ReflectionHelpers. Time moves in two
 * ways: idleFor advances the main looper's clock, which the app's clock follows here, and
 * Thread.sleep or Host.waitFor give real time to work on other threads. The last tests build their
 * own Planes or call the app's deformation tick directly.
 */
package ru.mibevo.purrapy.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import ru.mibevo.purrapy.Cat;
import ru.mibevo.purrapy.Host;
import ru.mibevo.purrapy.PurrapyActivity;
import ru.mibevo.purrapy.PurrapyApplication;

@RunWith(RobolectricTestRunner.class)
// instrumented, so the app's System.currentTimeMillis() follows the looper's clock
@Config(instrumentedPackages = "ru.mibevo.purrapy")
public class StrokeTest {

	private ActivityController<PurrapyActivity> controller;
	private PurrapyActivity activity;
	private PurrapyApplication app;
	private Plane plane;
	private CatSound cs;
	private Cat cat;

	@Before
	public void start() {
		Host.prepare();
		// the sound fades are held, not run: they sleep in real time
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		controller = Robolectric.buildActivity(PurrapyActivity.class).setup();
		activity = controller.get();
		Host.idle();
		app = activity.purrapyApplication;
		// The plane is taken from the activity's renderer, so the checks read the same vertex and
		// color buffers it draws.
		plane = ((OpenGLRenderer) ReflectionHelpers.getField(activity, "renderer")).plane;
		cs = app.getCS();
		cat = app.getSelectedCat();
	}

	@Test
	public void strokeDentsEasesBackAndPurrs() throws Exception {
		// The last argument is the deformation radius.
		app.setSettings(true, true, true, true, 4);
		// x 160, y 235 falls on the plane, so it dents to the full MAX_DEFORMATION and darkens
		// some colors.
		touch(MotionEvent.ACTION_DOWN, 235);
		assertEquals(-PurrapyApplication.MAX_DEFORMATION, deepest(), 0.01f);
		assertTrue(darkened() > 0);
		Thread.sleep(200);
		assertEquals("held under the finger", -PurrapyApplication.MAX_DEFORMATION, deepest(), 0.01f);
		// 500 ms of stroking is not enough to purr; another 600 ms makes the next move start the
		// looped purr and vibration.
		idleFor(500);
		touch(MotionEvent.ACTION_MOVE, 260);
		assertNull(cs.mp_file);
		idleFor(600);
		touch(MotionEvent.ACTION_MOVE, 300);
		MediaPlayer mp = cs.mp_file;
		ShadowMediaPlayer player = shadowOf(mp);
		assertEquals(cat.purr, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(mp.isLooping());
		assertTrue(vibrator().isVibrating());
		touch(MotionEvent.ACTION_UP, 300);
		// After release the dent and darkening ease back to flat.
		Host.waitFor(() -> deepest() == 0 && darkened() == 0);
		// 1000 ms after release the purr still loops; after another 1100 ms it stops looping.
		idleFor(1000);
		Thread.sleep(150);
		assertTrue(mp.isLooping());
		idleFor(1100);
		Host.waitFor(() -> !mp.isLooping());
		// Another 1000 ms releases the player and stops vibration.
		idleFor(1000);
		assertNull(cs.mp_file);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void tapMeowsAndShakeIsAngry() {
		// A short tap without a stroke plays the meow.
		touch(MotionEvent.ACTION_DOWN, 235);
		touch(MotionEvent.ACTION_UP, 240);
		assertEquals(cat.meow, shadowOf(cs.mp_file).getSourceResId());
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Shakes of 0 and 0.5 leave the meow in place; a shake of 10 plays the angry sound.
		shake(sm, 0);
		shake(sm, 0.5f);
		assertEquals(cat.meow, shadowOf(cs.mp_file).getSourceResId());
		shake(sm, 10);
		assertEquals(cat.angry, shadowOf(cs.mp_file).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cs.mp_file).getState());
		// Destroying the activity must unregister every sensor listener.
		controller.destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void withSoundOffATapDoesNotBlockThePurr() {
		// Sound is off; the tap must not stop the later stroke from purring, which shows as
		// vibration.
		app.setSettings(false, true, true);
		touch(MotionEvent.ACTION_DOWN, 235);
		touch(MotionEvent.ACTION_UP, 240);
		touch(MotionEvent.ACTION_DOWN, 235);
		idleFor(1100);
		touch(MotionEvent.ACTION_MOVE, 300);
		assertTrue(vibrator().isVibrating());
	}

	@Test
	public void breathingMovesPlaneUnlessSwitchedOff() throws Exception {
		// Breathing moves the plane up and tilts it; switched off, it goes flat and stays flat for
		// 160 ms.
		Host.waitFor(() -> plane.z > 0 && plane.rx < 0);
		app.setSettings(true, true, false);
		BooleanSupplier flat = () -> plane.z == 0 && plane.rx == 0;
		Host.waitFor(flat);
		Thread.sleep(160);
		assertTrue(flat.getAsBoolean());
	}

	@Test
	public void deformationKeepsBordersAndClamps() {
		app.setSettings(true, true, true, false, 2);
		float min = PurrapyApplication.MIN_DEFORMATION, max = PurrapyApplication.MAX_DEFORMATION;
		// pressure 0 and size 0: the least depth, radius 2 + 5
		Plane soft = dent(20, 20, 0f, 0f);
		assertEquals(-min, z(soft, 20, 20), 0.001f);
		// Soft radius 7: 6 units from the center is dented and 8 units is flat.
		assertTrue(z(soft, 26, 20) < 0);
		assertEquals(0f, z(soft, 28, 20), 0f);
		// large pressure and size: the most depth, radius 2 + 9
		Plane hard = dent(20, 20, 5f, 5f);
		assertEquals(-max, z(hard, 20, 20), 0.001f);
		// Hard radius 11: 10 units is dented and 12 units is flat.
		assertTrue(z(hard, 30, 20) < 0);
		assertEquals(0f, z(hard, 32, 20), 0f);
		// Dents near opposite corners still reach past the border, but every point of the three
		// outer rows and columns on each side stays 0.
		Plane low = dent(4, 4, 5f, 5f);
		Plane high = dent(36, 36, 5f, 5f);
		assertTrue(z(low, 3, 3) < 0 && z(high, 38, 38) < 0);
		for (Plane p : new Plane[] {soft, hard, low, high}) {
			for (int i = 0; i <= 40; i++) {
				for (int j = 0; j <= 40; j++) {
					assertTrue(z(p, i, j) <= 0);
					if (i <= 2 || j <= 2 || i >= 39 || j >= 39)
						assertEquals(0f, z(p, i, j), 0f);
				}
			}
		}
	}

	@Test
	public void dentsEaseBackFromTheirDeepestTouch() {
		// Stops the app's timer, so only the ease() calls below move the vertices.
		app.killTimer();
		int a = 1502, b = 1505, c = 1508;
		// Two presses on the same vertex keep the deeper one, so a single tick gives -0.4 ×
		// EASE_DEFORMATION.
		press(a, -0.2f);
		press(a, -0.4f);
		ease();
		assertEquals(-0.4f * PurrapyApplication.EASE_DEFORMATION, plane.vertices.get(a), 0.001f);
		for (int n = 0; n < 100; n++)
			ease();
		// b and c follow a in the buffer when a leaves it; then b, flat but still buffered, is
		// touched again
		press(a, -0.05f);
		ease();
		press(b, -0.05f);
		press(c, -0.9f);
		ease();
		press(b, -0.06f);
		for (int n = 0; n < 100; n++)
			ease();
		// b and c, deepest press included, both end flat after 100 ticks.
		assertEquals(0f, plane.vertices.get(b), 0f);
		assertEquals(0f, plane.vertices.get(c), 0f);
	}

	/**
	 * Deforms one vertex to this depth, then calls the app's setUp.
	 */
	private void press(int id, float depth) {
		ArrayList<Vertex> list = new ArrayList<Vertex>();
		list.add(new Vertex(id, depth));
		plane.deformVertexes(list);
		app.setUp();
	}

	/** One tick of the app's deformation timer. */
	private void ease() {
		ReflectionHelpers.callInstanceMethod(app, "_deform");
	}

	private Plane dent(int x, int y, float pressure, float size) {
		// A fresh 40 × 40 plane of size 2 per side with one pointer, dented directly by
		// VertexDeformation.
		Plane p = new Plane(2f, 2f, 40, 40, 0);
		p.app = app;
		PointerData pd = new PointerData(0, 0, pressure, size, 0);
		pd.setTouchX(x);
		pd.setTouchY(y);
		ArrayList<PointerData> list = new ArrayList<PointerData>();
		list.add(pd);
		new VertexDeformation(p, list, 40, 40);
		return p;
	}

	private static float z(Plane p, int i, int j) {
		// The grid has 41 points per row and 3 floats per point, so this reads the z of point (i,
		// j).
		return p.vertices.get((41 * j + i) * 3 + 2);
	}

	private void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x 160 keeps every touch over the plane; only y moves.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 160, y, 0));
	}

	private void shake(SensorManager sm, float v) {
		// Spaces shakes 120 ms apart on the looper clock before each reading is sent.
		idleFor(120);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {v, v, v}).build());
	}

	private float deepest() {
		float min = 0;
		// Every third float from index 2 is a z value; the lowest one is the deepest dent.
		for (int n = 2; n < plane.vertices.capacity(); n += 3)
			min = Math.min(min, plane.vertices.get(n));
		return min;
	}

	private int darkened() {
		int count = 0;
		// Counts colors whose first channel, every fourth float, is below 1.
		for (int n = 0; n < plane.colors.capacity(); n += 4)
			if (plane.colors.get(n) < 1)
				count++;
		return count;
	}

	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
	}

	private static void idleFor(long ms) {
		// Advances the paused main looper's clock and runs what falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
