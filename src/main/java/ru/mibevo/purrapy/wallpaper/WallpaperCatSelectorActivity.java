/*
 * Lists the cats so the user can pick the live wallpaper's cat, then returns the choice to the
 * caller and finishes. A list item click and the adapter's touch callback adapterClick reach the
 * same result. An unavailable cat without the full version returns NOT_FREE_CAT with the cat id.
 * Otherwise the id is stored under WALLPAPER_CAT in CAT_STORE_CONFIG, set on the application, and
 * returned with RESULT_OK.
 */
package ru.mibevo.purrapy.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.mibevo.purrapy.Cat;
import ru.mibevo.purrapy.Constants;
import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.R;

public class WallpaperCatSelectorActivity extends Activity {
	
	private ListView catList;
	private PurrapyApplication purrapyApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.catselector);
            
            purrapyApplication = (PurrapyApplication) getApplication();
           
            catList = (ListView) findViewById(R.id.catListView);
            // The adapter and both handlers read the same application catList, so a position picks
            // the same cat everywhere.
            WallpaperCatListAdapter adapter = new WallpaperCatListAdapter(this, purrapyApplication.catList, purrapyApplication.wallpaperSelectedCat);
            catList.setItemsCanFocus(false);
            catList.setAdapter(adapter);
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					final Cat cat = purrapyApplication.catList.get(pos);
					if(cat.isNotAvailable() && !purrapyApplication.fullVersion){
						Intent i = new Intent();
						i.putExtra(WallpaperHelper.CAT_ID, cat.id);
						setResult(WallpaperHelper.NOT_FREE_CAT, i);
					} else {
						// commit writes synchronously, so the choice is on disk before finish
						// closes the activity.
						SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
				        SharedPreferences.Editor editor = settings.edit();
				        editor.putInt(WallpaperHelper.WALLPAPER_CAT, cat.id);
				        editor.commit();
				        purrapyApplication.setWallpaperSelectedCat(cat.id);
						setResult(RESULT_OK, new Intent().putExtra(WallpaperHelper.CAT_ID, cat.id));
					}
					finish();
				}
            	
            });
    }

    /**
     * id is the row position the adapter assigned, not a cat id; row 2 selects catList.get(2),
     * whose cat.id may differ.
     */
    public void adapterClick(int id){
    	final Cat cat = purrapyApplication.catList.get(id);
    	
    	// Built before the branch because both results carry the cat id.
    	Intent i = new Intent();
		i.putExtra(WallpaperHelper.CAT_ID, cat.id);
		
		if(cat.isNotAvailable() && !purrapyApplication.fullVersion){
			setResult(WallpaperHelper.NOT_FREE_CAT, i);
		} else {
			SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt(WallpaperHelper.WALLPAPER_CAT, cat.id);
	        editor.commit();
	        purrapyApplication.setWallpaperSelectedCat(cat.id);
			setResult(RESULT_OK, i);
		}
		finish();
    }
}
