/*
 * A runner rather than an assertion test. After Host.prepare, start either brings up the wallpaper
 * service or builds PurrapyActivity from the launcher intent and drains the looper. It then prints
 * the selected cat, the app's views, the popups started for a result and the last toast, and saves
 * a PNG of the window.
 */
package ru.mibevo.purrapy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.mibevo.purrapy.wallpaper.PurrapyWallpaperService;

/**
 * Starts the app as a device's launcher would and prints what it shows; with -Dlaunch=wallpaper,
 * starts the live wallpaper as the wallpaper host would. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.prepare();
		PurrapyApplication app = (PurrapyApplication) RuntimeEnvironment.getApplication();
		// Without the launch property, or with any other value, the main screen path runs.
		if ("wallpaper".equals(System.getProperty("launch"))) {
			startWallpaper(app);
			return;
		}
		// The launcher intent comes from the manifest, and its component is the activity printed
		// below.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup drives the activity through create, start, resume and visible, as a real launch
		// would.
		Activity activity = Robolectric.buildActivity(PurrapyActivity.class, launcher).setup().get();
		// Runs the work queued during startup so that popups and toasts exist before they are
		// read.
		Host.idle();
		System.out.println("Main screen (" + launcher.getComponent().getClassName() + "), cat: "
				+ app.getString(app.getSelectedCat().name) + ", skin on the GL plane: "
				+ app.getResources().getResourceEntryName(app.getSelectedCat().skin));
		printViews(activity.getWindow().getDecorView(), "  ");
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult popup;
		// Each call removes one started-for-result intent, so the loop prints every popup in start
		// order. The request code is used as an index into Constants.Popups.
		while ((popup = shadow.getNextStartedActivityForResult()) != null) {
			System.out.println("Popup opened: " + popup.intent.getComponent().getShortClassName()
					+ " (" + Constants.Popups.values()[popup.requestCode] + ")");
		}
		// Only the latest toast is printed, even if several were shown.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		View root = activity.getWindow().getDecorView();
		// The picture uses the decor view's laid-out size and is drawn in software with a Canvas.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory. try-with-resources closes the stream even
		// if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: target/launch.png");
	}

	private void startWallpaper(PurrapyApplication app) {
		// setupService creates the service and calls its onCreate before an engine is requested.
		PurrapyWallpaperService service = Robolectric.setupService(PurrapyWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// The engine is marked visible, as the host does when the wallpaper is shown.
		engine.onVisibilityChanged(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		System.out.println("Live wallpaper engine: " + engine.getClass().getName());
		// A non-null renderer bitmap is taken as a sign that the wallpaper cat's skin loaded.
		System.out.println("Wallpaper cat: " + app.getString(app.getWallpaperSelectedCat().name)
				+ " (skin loaded: " + (service.renderer._bitmap != null) + ")");
		// deform_prefs reads as true when it was never set.
		System.out.println("Settings applied: inApp=" + app.likeInApp + " shadow=" + app.needShadow()
				+ " deform=" + prefs.getBoolean("deform_prefs", true));
	}

	private void printViews(View view, String indent) {
		// Only ids above 0x7f000000, which lie in the app's own resource range, are printed. Views
		// without an id, or with platform ids, are skipped but their children are still visited.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			String line = indent + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ view.getClass().getSimpleName();
			if (view instanceof TextView) {
				line += " \"" + ((TextView) view).getText() + "\"";
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The same indent is passed down at every depth, so the listing is flat rather
				// than nested.
				printViews(group.getChildAt(i), indent);
			}
		}
	}
}
