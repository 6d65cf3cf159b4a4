/*
 * Live wallpaper service that draws through one OpenGL renderer shared by all its engines and by
 * WallpaperHelper. Each engine registers with WallpaperHelper, re-reads the wallpaper preferences
 * on resume when WallpaperHelper.checkForService allows it, and turns touch events into
 * PointerData lists for the renderer. The pointer map, lock and renderer are service fields, so
 * every engine shares them, and touch handling for all engines runs on that one lock.
 */
package ru.mibevo.purrapy.wallpaper;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import ru.mibevo.purrapy.Constants;
import ru.mibevo.purrapy.PurrapyApplication;
import ru.mibevo.purrapy.engine.PointerData;
import ru.mibevo.purrapy.tracker.Tracker;

public class PurrapyWallpaperService extends GLWallpaperService {

    /**
     * Serializes onTouchEvent across engines, which share pointerData and the renderer.
     */
    private Object lock = new Object();
    
	/**
	 * Last known position, pressure and size per pointer id, the reference for each pointer's
	 * direction on its next event; entries are only added or replaced, so an id that reappears is
	 * compared with its last stored position.
	 */
	private HashMap<Integer, PointerData> pointerData = new HashMap<Integer, PointerData>();
	
	public WallpaperRenderer renderer;
	
	private SharedPreferences prefs;
	
	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}
	
	class MyEngine extends GLEngine {		
		
		public MyEngine() {
			super();
			
			Log.d("WallpaperStatus", "onCreate " + this);
			WallpaperHelper.addChanges();
			WallpaperHelper.addWallpaperSource(this);
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Only the first engine builds the renderer; later engines reuse it, and
			// WallpaperHelper.renderer keeps pointing at the same instance.
			if (renderer == null) {
				renderer = new WallpaperRenderer(display,
					PurrapyWallpaperService.this.getResources(), application()); 
				WallpaperHelper.renderer = renderer;
			}
            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            setTouchEventsEnabled(true);	
		}
		
		public boolean serviceUpToDate = false;
		
		private boolean inApp = false;
		private boolean deform = false;
		
		/**
		 * Reads inApp and deform_prefs from the default preferences, both defaulting to true. With
		 * inApp on, the wallpaper takes the application's selectedCat and stores it under
		 * wallpaper_cat; otherwise only the shadow flag is read. Either way the renderer is
		 * re-skinned from getCatBitmap(true).
		 */
		private void applySettings() {
			int selectedCat = application().selectedCat;
			
	    	prefs = PreferenceManager.getDefaultSharedPreferences(PurrapyWallpaperService.this);			    	

	    	inApp = prefs.getBoolean("inApp", true);		
	    	deform = prefs.getBoolean("deform_prefs", true);
	    	
	    	if (inApp) {
	    		application().likeInApp = true;		    		
	    		application().wallpaperSelectedCat = selectedCat;
	    				    		
	    		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	editor.putInt("wallpaper_cat", selectedCat);
		    	editor.commit();
	    					    		
	    		renderer.applySkin(application().getCatBitmap(true));
	    	}
	    	else {	    		
	    		application().likeInApp = false;	    		
	    		application().w_shadow = prefs.getBoolean("shadow", false);
		    	renderer.applySkin(application().getCatBitmap(true));
	    	}			
		}
		
		@Override 
		public void onResume() {
			super.onResume();
			// Settings are applied only when WallpaperHelper.checkForService accepts this engine,
			// while appInBG is set in every case.
			if (WallpaperHelper.checkForService(this)) {
				Log.d("WallpaperStatus", "ApplySettings " + this);
				applySettings();
			}
			application().appInBG = true;
		}
		
		@Override 
		public void onPause() {
			super.onPause();			
			application().appInBG = false;
			application().makeEmpty();		
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();			
			Log.d("WallpaperStatus", "onDestroy " + this);
			WallpaperHelper.removeWallpaperSource(this);
			renderer.applySkin(application().getCatBitmap(true));	
			application().appInBG = false;
			application().makeEmpty();
		}
		
        @Override
        public void onTouchEvent(MotionEvent event) {
        	synchronized (lock) {				
        		// Touches are dropped unless inApp or deform was on at the last applySettings;
        		// both fields start false, so an engine ignores touches until it has applied
        		// settings once.
        		if (touchEnable()) {
        			if (!application().appInBG) {
        				application().appInBG = true;
        			}
        			// Count of pointers on screen
		        	int pointerCount = event.getPointerCount();
		        
		        	// Array with pointer data
		        	ArrayList<PointerData> pdList = new ArrayList<PointerData>();
		        
		        	// For all pointers
		        	for (int i = 0; i < pointerCount; i++) {
		        		// Get pointer id
		        		int id = event.getPointerId(i);
		        		PointerData pd;
		        		// For a known id, the PointerData sent on carries a direction code, while
		        		// the map stores the same reading with code 0 as the next reference.
		        		if (pointerData.containsKey(id)) {
		        			PointerData previous = pointerData.get(id);
		        			// Direction of movement since the previous event
		        			int vector = 0;
		        			float dx = event.getX(i) - previous.getX();
		        			float dy = event.getY(i) - previous.getY();
		        			// Codes run counter-clockwise with y growing downward: 1 right, 2
		        			// up-right, 3 up, 4 up-left, 5 left, 6 down-left, 7 down, 8
		        			// down-right, and 0 for no movement. For example dx 5 and dy -3 give
		        			// 2.
		        			if (dx > 0 && dy > 0) {
		        				vector = 8;
		        			} else if (dx < 0 && dy > 0) {
		        				vector = 6;
		        			} else if (dx > 0 && dy < 0) {
			        			vector = 2;
			        		} else if (dx < 0 && dy < 0) {
			        			vector = 4;
			        		} else if (dx > 0) {
			        			vector = 1;
			        		} else if (dy > 0) {
			        			vector = 7;
			        		} else if (dx < 0) {
			        			vector = 5;
			        		} else if (dy < 0) {
			        			vector = 3;
			        		}			        		
		        			
		        			pd = new PointerData(
		        					event.getX(i),
		        					event.getY(i),
		        					event.getPressure(i),
		        					event.getSize(i),
		        					vector);		        			
		        			pointerData.put(id, new PointerData(event.getX(i),
			        	        		                event.getY(i),
			        	        		                event.getPressure(i),
			        	        		                event.getSize(i),
			        	        		                0));
		        		}
		        		else {
			        		// Create touch data object
			        		pd = new PointerData(event.getX(i),
			        	        		                event.getY(i),
			        	        		                event.getPressure(i),
			        	        		                event.getSize(i),
			        	        		                0);	        		
			                // Set pointer data to HashMap
			                pointerData.put(id, new PointerData(event.getX(i),
			                		                event.getY(i),
			                		                event.getPressure(i),
			                		                event.getSize(i),
			                		                0));
		        		}		
		        	
		        		pdList.add(pd);
		        	}    

		        	// getAction is compared unmasked, so only single-pointer DOWN and UP and any
		        	// MOVE match; secondary pointer events carry index bits and fall through to
		        	// default.
		        	switch(event.getAction()) {
		        		case MotionEvent.ACTION_DOWN:        	
		        			// Pass in list of PointerData objects for all active pointers
		        			multitouchDown(pdList);
		        			break;
		        		case MotionEvent.ACTION_UP:        			
		        			// Clears the renderer's touches but leaves pointerData untouched.
		        			removeTouch();
		        			break;
		        		case MotionEvent.ACTION_MOVE:
		        			multitouchDown(pdList);
		        			break;
		        		default:
		        			break;
		        	}
		        	super.onTouchEvent(event);
        		}
        	}
		}
        
        private boolean touchEnable() {
        	return inApp || deform;
        }
	}
	
	public GoogleAnalyticsTracker tracker() {
		return Tracker.track();
	}
	
	private PurrapyApplication application() {
		return (PurrapyApplication) getApplication();
	}

	/**
	 * Any exception from the renderer is caught and dropped, so a failing touch update never
	 * escapes onTouchEvent.
	 */
	private void multitouchDown(ArrayList<PointerData> pdList) {
		try {
			renderer.multitouchDown(pdList);
		} catch (Exception e) {
	
		}
	}
	
	/**
	 * Uses the same catch-all guard as multitouchDown, here for clearing touches.
	 */
	private void removeTouch() {    
		try {
            renderer.removeTouch();
		} catch (Exception ex) {
			
		}
	}
}
