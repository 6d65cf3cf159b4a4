package ru.mibevo.purrapy.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the store's install-referrer broadcast and keeps the referrer for the next start of
 * PurrapyActivity, which hands it to analytics.
 */
public class ReferrerCatcher extends BroadcastReceiver {

	public static String referrer = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		String r = intent.getStringExtra("referrer");
		// A missing or empty extra keeps "", so nothing is handed on
		if (r != null && r.length() > 0) {
			referrer = r;
			Log.d("REFERRER", "Received: " + r);
		}
	}
}
