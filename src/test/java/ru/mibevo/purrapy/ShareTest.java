/*
 * Tests unlocking cat 3 by sharing, from UpgradeActivity's buyContent_1 button. The default locale
 * picks the network: a US locale opens FacebookPost and a Russian one opens VKLoginActivity, and
 * tearDown restores the locale afterwards. Each share is tried once refused and once granted.
 * check() asserts the toast, the purchase flag, whether upgrade finished and whether the button
 * stays enabled.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.vk.android.VKAuth;
import com.vk.android.VKLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Captured when the test object is built, before any test changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();
	private PurrapyApplication app;
	private UpgradeActivity up;

	@Before
	public void setUp() {
		Host.prepare();
		app = (PurrapyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void facebookShareUnlocksCat() throws Exception {
		Locale.setDefault(Locale.US);
		up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// A cancelled sign-in must leave cat 3 locked and the upgrade screen open with its button
		// enabled.
		post(click(FacebookPost.class), Activity.RESULT_CANCELED, null);
		check(false);
		post(click(FacebookPost.class), Activity.RESULT_OK,
				new Intent().putExtra("access_token", "T").putExtra("expires_in", "0"));
		check(true);
		// A new upgrade screen hides the share button once cat 3 is bought.
		up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		assertEquals(View.GONE, up.findViewById(R.id.buyContent_1).getVisibility());
	}

	@Test
	public void vkShareUnlocksCat() {
		Locale.setDefault(new Locale("ru"));
		List<Runnable> sent = new ArrayList<Runnable>();
		// Queued AsyncTasks are collected instead of run, so the wall post request can be read
		// without sending it.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// An error redirect must not unlock the cat or queue a post.
		login("https://oauth.vk.com/blank.html#error=access_denied");
		check(false);
		assertTrue(sent.isEmpty());
		VKLoginActivity vk = login("https://oauth.vk.com/blank.html#access_token=TOKEN&expires_in=0&user_id=42");
		assertEquals("TOKEN", vk.getPreferences(0).getString("token", null));
		assertEquals("42", vk.getPreferences(0).getString("user_id", null));
		assertEquals("42", VKAuth.user_id);
		check(true);
		// Reads the first parameter of the queued AsyncTask by reaching through its outer task and
		// worker fields.
		String url = ((String[]) getField(getField(getField(sent.get(0), "this$0"), "mWorker"), "mParams"))[0];
		assertTrue(url, url.startsWith("https://api.vk.com/method/wall.post?message="));
		assertTrue(url, url.endsWith("&owner_id=42&access_token=TOKEN"));
	}

	private Intent click(Class<?> cls) {
		up.findViewById(R.id.buyContent_1).performClick();
		// The share button starts its sign-in screen for a result; its class must match the
		// network expected for the locale.
		Intent in = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/**
	 * Returns the sign-in result to FacebookPost, waits for it to finish, then hands its result
	 * code to the upgrade screen with no data.
	 */
	private void post(Intent in, int code, Intent data) throws InterruptedException {
		FacebookPost post = Robolectric.buildActivity(FacebookPost.class, in).setup().get();
		Intent signIn = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Facebook.AUTHORIZE_ACTION, signIn.getAction());
		shadowOf(post).receiveResult(signIn, code, data);
		// the post is sent off the main thread
		Host.waitFor(() -> {
			Host.idle();
			return post.isFinishing();
		});
		shadowOf(up).receiveResult(in, shadowOf(post).getResultCode(), null);
	}

	private VKLoginActivity login(String redirect) {
		// Opens the VK login from the share button; its web view must have loaded the authorize
		// page.
		Intent in = click(VKLoginActivity.class);
		VKLoginActivity vk = Robolectric.buildActivity(VKLoginActivity.class, in).setup().get();
		WebView web = vk.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("?client_id=3002060&scope=wall&"));
		// Reporting the redirect as a page start is enough for the login to read it and finish.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
		assertTrue(vk.isFinishing());
		shadowOf(up).receiveResult(in, shadowOf(vk).getResultCode(), null);
		return vk;
	}

	/**
	 * ok true means a good toast, cat 3 bought, upgrade finished and its button disabled; false
	 * means the opposite of each.
	 */
	private void check(boolean ok) {
		assertEquals(app.getString(ok ? R.string.face_good : R.string.face_bad), ShadowToast.getTextOfLatestToast());
		assertEquals(ok, app.getCatById(3).purchased);
		assertEquals(ok, up.isFinishing());
		assertEquals(!ok, up.findViewById(R.id.buyContent_1).isEnabled());
	}
}
