/*
 * Holds static wallpaper state: the renderer, the application, and a lock-guarded map from each
 * wallpaper engine to a pending-change flag. addChanges marks every registered engine out of date
 * with flag 1. checkForService returns true once per change and resets the flag to 0, so each
 * engine applies a change a single time. The class also defines the shared intent and preference
 * keys.
 */
package ru.mibevo.purrapy.wallpaper;

import java.util.HashMap;

import ru.mibevo.purrapy.PurrapyApplication;

public final class WallpaperHelper {

	public static WallpaperRenderer renderer;
	public static int id = 0;
	/**
	 * A value of 1 means a change is pending for that engine; 0 means it has been consumed.
	 */
	public static HashMap<PurrapyWallpaperService.MyEngine, Integer> services = new HashMap<PurrapyWallpaperService.MyEngine, Integer>();
	private static Object lock = new Object();
	public static PurrapyApplication application;
	
	public static final String CAT_ID = "cat_id";
	public static final String CAT = "cat";
	public static final String CAT_DEFORM = "deform_prefs";
	public static final String SHADOW = "shadow";
	public static final String IN_APP = "inApp";
	public static final String WALLPAPER_CAT = "wallpaper_cat";
	/**
	 * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a locked cat apart.
	 */
	public static final int NOT_FREE_CAT = -2;
	
	/**
	 * Only stores app in the static field; each new instance overwrites it.
	 */
	public WallpaperHelper(PurrapyApplication app){
		application = app;
	}
	
    public static void addWallpaperSource(PurrapyWallpaperService.MyEngine s) {
        synchronized (lock) {
        	// A newly added engine starts at 1, so its first checkForService returns true.
        	if(!services.containsKey(s)) services.put(s, 1);
        }
    }
    
    public static void removeWallpaperSource(PurrapyWallpaperService.MyEngine s) {
        synchronized (lock) {
        	if(services.containsKey(s)) services.remove(s);
        }
    }
    
    public static boolean checkForService(PurrapyWallpaperService.MyEngine s){
    	synchronized (lock) {
    		// Expects s to have been registered with addWallpaperSource.
    		final int value = WallpaperHelper.services.get(s);
    		if(value == 0){
    			return false;
    		} else {
    			WallpaperHelper.services.put(s, 0);
    			return true;
    		}
    	}
    }
    
    public static void addChanges(){
    	synchronized (lock) {
            for(PurrapyWallpaperService.MyEngine key : services.keySet()){
            	key.serviceUpToDate = false;
            	services.put(key, 1);
            }
        }
    }
    
    public static PurrapyApplication getApplication(){
    	return application;
    }
	
}
