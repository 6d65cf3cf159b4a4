/*
 * Shows the howto_off layout as a window without a title bar, with two buttons that both finish
 * the activity. The caller that started it for a result can tell them apart only by the result
 * code: close sends RESULT_CANCELED and goToButton sends RESULT_OK.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

// help popup of the free version; its upgrade button returns OK, which opens the upgrade
public class HowToOffActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window accepts feature requests only while
		// it has no content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.howto_off);
		
		Button close = (Button)findViewById(R.id.close);
		Button goToButton = (Button)findViewById(R.id.goToButton);
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HowToOffActivity.this.setResult(RESULT_CANCELED);
				HowToOffActivity.this.finish();
			}
		});
		
		goToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other ending, such as Back, leaves the default result, so only this button
				// yields OK.
				HowToOffActivity.this.setResult(RESULT_OK);
				HowToOffActivity.this.finish();
			}
		});
	}
}
