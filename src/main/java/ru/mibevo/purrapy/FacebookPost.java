/*
 * Posts a fixed message to the user's Facebook feed, finishing with RESULT_OK on success or
 * RESULT_CANCELED on failure or close. A saved access token and expiry are restored from the
 * activity's private preferences. A valid session posts at once; otherwise the user first
 * authorizes publish_stream and the new token is saved. Failures are logged as analytics events.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ru.mibevo.purrapy.modifications.PurrapyButton;
import ru.mibevo.purrapy.tracker.Tracker;

public class FacebookPost extends Activity {
	
	Facebook facebook;
	private SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook);
		// Closing counts as a failure, so the caller sees RESULT_CANCELED.
		PurrapyButton close = (PurrapyButton)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker().trackEvent("FacebookPostEvent", "Fail", "ExitFromDummy", 0);
				fail();
			}
		});
		
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		// An expiry of 0 means none was saved, and then no expiry is set.
		long expires = mPrefs.getLong("access_expires", 0);
		
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
		if(!facebook.isSessionValid()) {
			String[] permissions = new String[]{"publish_stream"};
			facebook.authorize(this, permissions, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token", facebook.getAccessToken());
					editor.putLong("access_expires", facebook.getAccessExpires());
					// Saving before posting lets a later launch skip authorization.
					editor.commit();
					wallPost();
				}
				@Override
				public void onFacebookError(FacebookError error) {
					tracker().trackEvent("FacebookPostEvent", "Fail", "FacebookError", 0);
					fail();
				}
				@Override
				public void onError(DialogError e) {
					tracker().trackEvent("FacebookPostEvent", "Fail", "DialogError", 0);
					fail();
				}
				@Override
				public void onCancel() {
					tracker().trackEvent("FacebookPostEvent", "Fail", "Cancel", 0);
					fail();
				} 
			});
		} else {
			wallPost();
		}
	}
	
	private GoogleAnalyticsTracker tracker() {
		return Tracker.track();
	}
	
	private void fail() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	private void posted() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void wallPost() {
		final Bundle parameters = new Bundle();
		parameters.putString("message", getString(R.string.face_message));
		parameters.putString("description", getString(R.string.face_d));	
		parameters.putString("link", getString(R.string.face_link));		
		parameters.putString("caption", getString(R.string.face_caption));		
		parameters.putString("name", getString(R.string.face_name));		
		// The request waits on the network, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String response = facebook.request("me/feed", parameters, "POST");
					// Only a non-empty response finishes with success; an empty one leaves the
					// activity open.
					if (!"".equals(response)) {
						runOnUiThread(new Runnable() {
							public void run() {
								posted();
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							fail();
						}
					});
				}
			}
		}.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Authorization can return through another activity, and the Facebook object needs this
		// callback to finish it and call the listener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
}
