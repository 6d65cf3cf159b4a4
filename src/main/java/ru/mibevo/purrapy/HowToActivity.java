/*
 * Shows the howto layout as a window without a title bar, and its close button finishes with
 * RESULT_CANCELED for the activity that opened it for a result.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

// help popup of the full version
public class HowToActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the window
		// refuses feature requests once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.howto);
		
		Button close = (Button)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HowToActivity.this.setResult(RESULT_CANCELED);
				HowToActivity.this.finish();
			}
		});
	}
}
