/*
 * Shows a prompt to rate the app with two buttons, each of which sets a result code, sends an
 * analytics event and closes. Only the rate button also saves a "rate" flag in the
 * CAT_STORE_CONFIG preferences and opens the app's store page.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ru.mibevo.purrapy.tracker.Tracker;

public class RateActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate);
        Button button_later = (Button) findViewById(R.id.button_later);
        Button button_rate = (Button) findViewById(R.id.button_rate);
        button_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so that a caller that started this for a result
				// gets RESULT_CANCELED.
				RateActivity.this.setResult(RESULT_CANCELED);
				tracker().trackEvent(
						"RateEvent",
						"RateLater",
						"",
						0);
				RateActivity.this.finish();
			}
        });
        button_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK tells the caller that the user chose to rate.
				RateActivity.this.setResult(RESULT_OK);
				//Saving preferences
				SharedPreferences settings = RateActivity.this.getSharedPreferences(
						Constants.CAT_STORE_CONFIG,MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The flag is written only on this path, so choosing later leaves the preferences
				// unchanged.
				editor.putBoolean("rate", true);
				// Commit the edits!
				editor.commit();
				tracker().trackEvent(
						"RateEvent",
						"RateNow",
						"",
						0);
				// The market scheme asks the store app to open this package's details page.
				final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=ru.mibevo.purrapy"));
				RateActivity.this.startActivity(browserIntent);
				RateActivity.this.finish();
			}
        });
    }
    /**
     * Each call asks Tracker.track() for the tracker rather than keeping one in a field.
     */
    private GoogleAnalyticsTracker tracker(){
    	return Tracker.track();
    }
}
