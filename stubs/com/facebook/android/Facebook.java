/*
 * Stands in for the Facebook Android SDK's Facebook class (sign-in and Graph API). Sign-in starts
 * the activity of AUTHORIZE_ACTION for a result (extras client_id and scope); its result carries
 * access_token and expires_in (seconds, 0: never), or error. request() posts only with a valid
 * session and sends nothing off the device.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	public static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
	public static final int AUTHORIZE_REQUEST_CODE = 32665;

	private static final String TAG = "Facebook";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;
	private int posts;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Milliseconds since the epoch; 0: never expires. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", permissions);
		try {
			activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			authorizeListener = null;
			listener.onError(new DialogError("no sign-in screen"));
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		DialogListener listener = authorizeListener;
		if (requestCode != AUTHORIZE_REQUEST_CODE || listener == null) {
			return;
		}
		authorizeListener = null;
		Bundle values = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		String error = values.getString("error");
		if (error != null) {
			listener.onError(new DialogError(error));
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
		} else {
			setAccessToken(values.getString("access_token"));
			long expiresIn = 0;
			try {
				expiresIn = Long.parseLong(String.valueOf(values.get("expires_in")));
			} catch (NumberFormatException e) {
			}
			setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
			if (isSessionValid()) {
				listener.onComplete(values);
			} else {
				listener.onFacebookError(new FacebookError("no valid access token"));
			}
		}
	}

	/** Answers {"id":"<owner>_<n>"}, the owner being the path's first part. */
	public String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid()) {
			throw new FacebookError("no valid access token");
		}
		String id = graphPath.split("/")[0] + "_" + (++posts);
		Log.i(TAG, httpMethod + " " + graphPath + " " + params + " -> " + id);
		return "{\"id\":\"" + id + "\"}";
	}
}
