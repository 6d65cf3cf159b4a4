/*
 * Shows the settings screen for the selected cat, filling its toggles, seek bar and name field
 * from values held on PurrapyApplication, and writing them back only when the set button is
 * pressed. Cancel and the upgrade path both call saveTempSettings before finishing. Set saves the
 * cat's name, sends analytics events and calls setSettings before returning RESULT_OK. In the free
 * version, tapping the shadow switch or starting to drag the deformation bar ends the screen with
 * Constants.RESULT_UPGRADE, so the caller can offer an upgrade.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ru.mibevo.purrapy.tracker.Tracker;

public class SettingsActivity extends Activity{
	
	private PurrapyApplication purrapyApplication;
	private Cat cat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings);
		
		purrapyApplication = (PurrapyApplication) getApplication();
		
		final ToggleButton soundSwitch = (ToggleButton) findViewById(R.id.soundSwitch);
		final ToggleButton vibrationSwitch = (ToggleButton) findViewById(R.id.vibrationSwitch);
		final ToggleButton breathSwitch = (ToggleButton) findViewById(R.id.breathSwitch);
		final ToggleButton shadowSwitch = (ToggleButton) findViewById(R.id.shadowSwitch);
		final SeekBar deformBar = (SeekBar) findViewById(R.id.deformBar);
		final EditText name_input = (EditText) findViewById(R.id.name_input);
		
		cat = purrapyApplication.getSelectedCat();     
		final String yourCurrentCat = getBaseContext().getString(R.string.your_current_cat);
		// The your_current_cat string is what gets stored for an unnamed cat. A null name or that
		// string shows default_cat_name instead, and the set button stores that string again when
		// the field is left empty. So clearing the field shows the default name on the next visit.
		if (cat.user_name!=null && !cat.user_name.equals(yourCurrentCat)) 
			name_input.setText(cat.user_name);
		else 
			name_input.setText(getBaseContext().getString(R.string.default_cat_name));
		
		
		if (purrapyApplication.fullVersion) {
			LinearLayout full_version_settings = (LinearLayout)findViewById(R.id.full_version_settings);
			full_version_settings.setVisibility(View.GONE);
		}
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);					
		Button setButton = (Button) findViewById(R.id.setButton);
		
		
		
		
		
		// Controls are seeded from the application's current values; nothing is written back
		// unless the set button is used.
		soundSwitch.setChecked(purrapyApplication._sound);
		vibrationSwitch.setChecked(purrapyApplication._vibration);
		breathSwitch.setChecked(purrapyApplication._catBreathing);
		shadowSwitch.setChecked(purrapyApplication._shadow);
		deformBar.setProgress(purrapyApplication._deformationRadius);
		
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Return back to the starting intent(the activity that started current one)
				setResult(RESULT_CANCELED);
				purrapyApplication.saveTempSettings();
				finish();
			}
		});
		
		
		setButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker().trackEvent("SettingsEvent", "Set", "", 0);
				String catNewName = name_input.getText().toString();
				
				if (catNewName.length()==0) {
					catNewName = getBaseContext().getString(R.string.your_current_cat);
				}
				
				// The edited name is put on the shared Cat object and also saved by cat id, so
				// other screens that read the selected cat see it at once.
				cat.user_name = catNewName;
				purrapyApplication.saveNameForCat(cat.id, cat.user_name);
				
				
				tracker().trackEvent("SettingsEvent", "Sound", soundSwitch.isChecked() ? "On" : "Off", 0);
				tracker().trackEvent("SettingsEvent", "Vibration", vibrationSwitch.isChecked() ? "On" : "Off", 0);
				tracker().trackEvent("SettingsEvent", "CatBreath", breathSwitch.isChecked() ? "On" : "Off", 0);
				// Shadow and radius are only tracked and saved in the full version; the free
				// version uses the three-argument setSettings overload without them.
				if (purrapyApplication.fullVersion) {
					tracker().trackEvent("SettingsEvent", "Shadow", shadowSwitch.isChecked() ? "On" : "Off", 0);
					tracker().trackEvent("SettingsEvent", "Radius", "", deformBar.getProgress());
				}
				
				
				if (purrapyApplication.fullVersion)
					purrapyApplication.setSettings(soundSwitch.isChecked(), vibrationSwitch.isChecked(), 
							breathSwitch.isChecked(), shadowSwitch.isChecked(), deformBar.getProgress());
				else 
					purrapyApplication.setSettings(soundSwitch.isChecked(), vibrationSwitch.isChecked(), 
							breathSwitch.isChecked());
				
				setResult(RESULT_OK);
				finish();							
			}
		});
		
		//This listener checks if it's a full version or not
		shadowSwitch.setOnClickListener(new View.OnClickListener() {			
			
			// startUpgrade does nothing in the full version, so there the switch simply toggles.
			@Override
			public void onClick(View v) {
				startUpgrade();
			}
		});
		
		deformBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the bar, not moving it, triggers the upgrade exit; in the free version
				// the radius is never saved because setSettings is not reached.
				startUpgrade();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});

		
	}
	
	private GoogleAnalyticsTracker tracker() {
		return Tracker.track();
	}
	
	/**
	 * Acts only in the free version, where it returns RESULT_UPGRADE and does the same
	 * temp-settings save as the cancel button before finishing.
	 */
	private void startUpgrade() {
		if (!purrapyApplication.fullVersion) {
			setResult(Constants.RESULT_UPGRADE);
        	// Save temp settings before closing the screen
        	purrapyApplication.saveTempSettings();
        	finish();
		}
	}
	
	
}
