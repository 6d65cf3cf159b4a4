/*
 * Shows the stored non-stop purr duration in the same two-list layout as the setting screen, but
 * with the step buttons and both lists disabled and the selector dimmed, so nothing can be edited.
 * The values are read once from the application object and are only used to position the lists.
 * Both buttons just report a result code and close, and neither writes anything back to the
 * application.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

// activity showing the current non-stop purr timer, read-only
public class PurrNonStopOffActivity extends Activity {

	private PurrapyApplication purrapyApplication;

	private int curMinutes;
	private int curSeconds;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purrnonstopoff);
        
        purrapyApplication = (PurrapyApplication)getApplication();
        
        curMinutes = purrapyApplication.purrNonStopMinutes;
		curSeconds = purrapyApplication.purrNonStopSeconds;
        
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button setButton = (Button) findViewById(R.id.setButton);
		Button minutesUp = (Button) findViewById(R.id.minutes_up);
		Button minutesDown = (Button) findViewById(R.id.minutes_down);
		Button secondsUp = (Button) findViewById(R.id.seconds_up);
		Button secondsDown = (Button) findViewById(R.id.seconds_down);
		// Disabled, and given no click listeners, so the shown duration stays fixed.
		minutesUp.setEnabled(false);
		minutesDown.setEnabled(false);
		secondsUp.setEnabled(false);
		secondsDown.setEnabled(false);

		LinearLayout timeSelector = (LinearLayout) findViewById(R.id.timeSelectorOff);

		// alpha animation
		AlphaAnimation alpha = new AlphaAnimation(0.3F,0.3F);
		// Start and end alpha are both 0.3, so the animation only holds the selector at 30%
		// opacity rather than fading it.
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends
		// And then you use it
		timeSelector.startAnimation(alpha);

		
		final ListView minutes = (ListView)findViewById(R.id.minutesList);
		minutes.setEnabled(false);
		final ListView seconds = (ListView)findViewById(R.id.secondsList);  
		seconds.setEnabled(false);

		// Posted so it runs after onCreate, once the adapters assigned below are attached.
		minutes.post(new Runnable() {
			public void run() {
				minutes.setSelection(curMinutes);	
		    }
		});
		seconds.post(new Runnable() {
			public void run() {
				seconds.setSelection(curSeconds);	
		    }
		});

		minutes.setAdapter(new ArrayAdapter<String>(this, R.layout.time_view, getResources().getStringArray(R.array.timeArray)));
		seconds.setAdapter(new ArrayAdapter<String>(this, R.layout.time_view, getResources().getStringArray(R.array.timeArray)));

		cancelButton.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
	    				setResult(RESULT_CANCELED);
		    			finish();
	    			}
		    	}
		);
		
		setButton.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
		    			// Returns RESULT_OK without changing any stored setting, so what follows
		    			// is up to the caller.
		    			setResult(RESULT_OK);
		    			finish();
	    			}
		    	}
		);
    }

}
