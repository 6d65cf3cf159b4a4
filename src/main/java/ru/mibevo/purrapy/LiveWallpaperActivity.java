/*
 * Shows the livewallpaper layout with two buttons that only report the choice: cancel finishes
 * with RESULT_CANCELED and go-to with RESULT_OK. Any further step is left to the activity that
 * started it.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ru.mibevo.purrapy.modifications.PurrapyButton;

public class LiveWallpaperActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.livewallpaper);
        
        PurrapyButton cancelButton = (PurrapyButton)findViewById(R.id.cancelButton);
        PurrapyButton goToButton = (PurrapyButton)findViewById(R.id.goToButton);        
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Names the outer activity because this runs inside an anonymous listener.
				LiveWallpaperActivity.this.setResult(RESULT_CANCELED);
				LiveWallpaperActivity.this.finish();
			}
		});
        
        goToButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LiveWallpaperActivity.this.setResult(RESULT_OK);
				LiveWallpaperActivity.this.finish();
			}
		});
    }
}
