/*
 * Settings screen for the live wallpaper, built from the livewallpaper_settings XML. Each option's
 * click listener marks the wallpaper as changed through WallpaperHelper and logs an analytics
 * event through the shared Tracker. The cat entry opens a selector whose result comes back to
 * onActivityResult, which either stores and applies the chosen cat or hands it to the main app.
 * The return and exit entries close this screen.
 */
package ru.mibevo.purrapy.wallpaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ru.mibevo.purrapy.Constants;
import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.R;
import ru.mibevo.purrapy.tracker.Tracker;

public class PurrapyPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        addPreferencesFromResource(R.xml.livewallpaper_settings);
        
        // findPreference returns null when no preference has this key, so each key looked up here
        // must exist in the XML or the following setter throws.
        Preference inApp = getPreferenceScreen().findPreference("inApp"); 
        inApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				WallpaperHelper.addChanges();
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				// The label is built from the checkbox state as it reads when the listener runs;
				// returning false leaves the click unconsumed, so default preference handling
				// still applies.
				tracker().trackEvent("WallpaperEvent", "LikeInApp", pref.isChecked() ? "On" : "Off", 0);
				return false;
			}
		});
        
        Preference shadow = getPreferenceScreen().findPreference("shadow"); 
        shadow.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				WallpaperHelper.addChanges();
				CheckBoxPreference pref = (CheckBoxPreference) preference;
				tracker().trackEvent("WallpaperEvent", "Shadow", pref.isChecked() ? "On" : "Off", 0);
				return false;
			}
		});
               
        Preference cat = getPreferenceScreen().findPreference("cat_prefs");
        cat.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				WallpaperHelper.addChanges();
				tracker().trackEvent("WallpaperEvent", "Cats", "", 0);
				Intent intent = new Intent(PurrapyPreferenceActivity.this, WallpaperCatSelectorActivity.class);
				// Request code 0 is not checked later, because onActivityResult branches only on
				// the result code.
				startActivityForResult(intent, 0);
				return false;
			}
		});
        
        Preference deform = getPreferenceScreen().findPreference("deform_prefs");
        deform.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				Log.d("WallpaperService", "Click");
				WallpaperHelper.addChanges();				
				// The cast requires deform_prefs to be declared as a CheckBoxPreference in the
				// XML, as inApp and shadow are.
				CheckBoxPreference pref = (CheckBoxPreference) preference;				
				tracker().trackEvent("WallpaperEvent", "Deformation", pref.isChecked() ? "On" : "Off", 0);
				return false;
			}
		});
        
        Preference ret = getPreferenceScreen().findPreference("return");
        ret.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				tracker().trackEvent("WallpaperEvent", "ReturnToApp", "", 0);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName("ru.mibevo.purrapy", "ru.mibevo.purrapy.PurrapyActivity"));
				// CLEAR_TOP with SINGLE_TOP brings an existing PurrapyActivity in the task to the
				// front and drops activities above it instead of stacking a new copy; finish then
				// closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				return false;
			}
		});
        
        Preference exit = getPreferenceScreen().findPreference("exit");
        exit.setOnPreferenceClickListener(new OnPreferenceClickListener() {			
			public boolean onPreferenceClick(Preference preference) {
				finish();
				return false;				
			}
		});
    }
    
    /**
     * Returns the shared tracker, which stays null until a Tracker has been constructed.
     */
    private GoogleAnalyticsTracker tracker() {
    	return Tracker.track();
    }
    
    /**
     * Any result other than RESULT_OK or NOT_FREE_CAT, such as a cancel, only records the change.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	WallpaperHelper.addChanges();
    	switch (resultCode) {
		case Activity.RESULT_OK:    			
			// Cat 1 is the fallback when the extra is missing; data is read without a null check,
			// so a RESULT_OK reply must carry an Intent.
			int selected_cat = data.getIntExtra("cat_id", 1);
	    	WallpaperHelper.application.wallpaperSelectedCat = selected_cat;
	    	
	    	// The choice is kept in memory on the application and in the CAT_STORE_CONFIG
	    	// preferences under wallpaper_cat, and commit writes it synchronously before the skin
	    	// is re-applied.
	    	SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putInt("wallpaper_cat", selected_cat);
	    	editor.commit();
	    	
	    	// WallpaperHelper.renderer is assigned when the wallpaper service creates its first
	    	// engine, so this line needs that engine to exist.
	    	WallpaperHelper.renderer.applySkin(WallpaperHelper.application.getCatBitmap(true));
	    	tracker().trackEvent("WallpaperEvent", "Cat " + selected_cat, "Selected", 0);		
			break;
		// NOT_FREE_CAT is -2, so it clashes with neither RESULT_OK (-1) nor RESULT_CANCELED (0).
		case WallpaperHelper.NOT_FREE_CAT:
			// The cat selector asked to open the chosen cat in the main app
			WallpaperHelper.id = data.getIntExtra("cat_id", 1);
			
			((PurrapyApplication) getApplication()).catFromWall = true;				
			
			// Same launch as the return entry, made after storing the cat id in WallpaperHelper.id
			// and setting the application's catFromWall flag.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName("ru.mibevo.purrapy", "ru.mibevo.purrapy.PurrapyActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		}   		

    	super.onActivityResult(requestCode, resultCode, data);
    }    
}
