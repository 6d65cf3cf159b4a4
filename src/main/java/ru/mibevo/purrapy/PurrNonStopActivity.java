/*
 * Lets the user pick a non-stop purr duration in minutes and seconds, plus a vibration flag, and
 * then passes the choice to the application object. Starting values come from the application's
 * stored fields and are held in curMinutes and curSeconds. Each control, both the step buttons and
 * list scrolling, updates one of those fields and moves the matching list's selection to it. The
 * set button saves through setPurrNonStop only for a non-zero duration, and both exit buttons
 * report a result code before finishing.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

// activity for setting the non-stop purr timer
public class PurrNonStopActivity extends Activity {

	private PurrapyApplication purrapyApplication;

	/**
	 * The selected minute and second, each used directly as a row index into its list; the step
	 * buttons keep them within 0 to 60, while the scroll handlers assign whatever index they
	 * compute.
	 */
	private int curMinutes;
	private int curSeconds;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purrnonstop);
        
        purrapyApplication = (PurrapyApplication)getApplication();
        
        curMinutes = purrapyApplication.purrNonStopMinutes;
		curSeconds = purrapyApplication.purrNonStopSeconds;
        
		final ToggleButton vibrationSwitch = (ToggleButton) findViewById(R.id.vibrationSwitch);

		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		Button setButton = (Button) findViewById(R.id.setButton);
		Button minutesUp = (Button) findViewById(R.id.minutes_up);
		Button minutesDown = (Button) findViewById(R.id.minutes_down);
		Button secondsUp = (Button) findViewById(R.id.seconds_up);
		Button secondsDown = (Button) findViewById(R.id.seconds_down);

		vibrationSwitch.setChecked(purrapyApplication.purrNonStopVibration);
		
		final ListView minutes = (ListView)findViewById(R.id.minutesList);  
		final ListView seconds = (ListView)findViewById(R.id.secondsList);  

		// Posted instead of called directly so it runs after onCreate returns, when the adapter
		// set further down is already attached; selecting now would act on a list with no rows.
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
		
		// Lowers the minute by one and stops at 0; the selection is reapplied even when the value
		// did not change.
		minutesUp.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
	    				if(curMinutes > 0) {
	    					curMinutes -= 1;
	    				}
	    				minutes.setSelection(curMinutes);	
	    			}
		    	}
		);
		// Raises the minute by one up to 60, so 61 values, 0 through 60, are reachable with the
		// buttons.
		minutesDown.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
	    				if(curMinutes < 60) {
	    					curMinutes += 1;
	    				}
	    				minutes.setSelection(curMinutes);
	    			}
		    	}
		);
		// Same stepping as the minute buttons: this one lowers the second, stopping at 0.
		secondsUp.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
	    				if(curSeconds > 0) {
	    					curSeconds -= 1;
	    				}
	    				seconds.setSelection(curSeconds);
	    			}
		    	}
		);
		// Raises the second by one up to 60.
		secondsDown.setOnClickListener(
		    	new OnClickListener() {
	    			public void onClick(View v) {
	    				if(curSeconds < 60) {
	    					curSeconds += 1;
	    				}
	    				seconds.setSelection(curSeconds);
	    			}
		    	}
		);
		
		minutes.setOnScrollListener (
				new AbsListView.OnScrollListener() {
					public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
									
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					    // Runs when scrolling goes idle or is still under the finger, but not
					    // during a fling; for example, a last visible position of 7 sets
					    // curMinutes to 5, and the list is then re-selected at that row.
					    if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							int lastView = minutes.getLastVisiblePosition() - 2;
							curMinutes = lastView;

							minutes.setSelection(curMinutes);    
					    	  };
					}
				}			
		);
		seconds.setOnScrollListener (
				new AbsListView.OnScrollListener() {
					public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					    // Same derivation as for minutes, e.g. a last visible position of 4 gives
					    // curSeconds 2.
					    if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							int lastView = seconds.getLastVisiblePosition() -2;
							curSeconds = lastView;

							seconds.setSelection(curSeconds);
					    	  };
					}
				});

		// Both lists use the same string array, so minutes and seconds offer identical rows.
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
	    				// A zero duration is refused: 0 min 0 s returns RESULT_CANCELED and leaves
	    				// the application untouched, while 0 min 5 s is saved and returns
	    				// RESULT_OK.
	    				if(curSeconds == 0 && curMinutes == 0) {
	    					// wrong setting
		    				setResult(RESULT_CANCELED);
	    				} else {
		    				// set timer
			    			purrapyApplication.setPurrNonStop(
			    					true, curMinutes, curSeconds, vibrationSwitch.isChecked());	

			    			setResult(RESULT_OK);
	    				}
		    			finish();
		    			
	    			}
		    	}
		);
    }

}
