/*
 * Holds the app-wide state of a cat-petting app: the cat catalogue with user names and purchases,
 * the sound and touch settings, and a small touch-deformation engine. onCreate reads settings and
 * cat data from SharedPreferences before it builds the catalogue. Whenever they change, they are
 * written back as a JSON array plus plain keys. Two java.util.Timer threads drive the engine: one
 * moves the foreground and wallpaper planes in a breathing rhythm every BREATH_FREQ ms, and the
 * other eases queued touch vertices back to flat and counts down non-stop purring every
 * REFRESH_DELAY ms. Touch input arrives through putVertex and setTouchPoint, and one lock is
 * shared by that input and both timers.
 */
package ru.mibevo.purrapy;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.mibevo.purrapy.engine.CatSound;
import ru.mibevo.purrapy.engine.Plane;
import ru.mibevo.purrapy.engine.Vertex;
import ru.mibevo.purrapy.tracker.Tracker;
import ru.mibevo.purrapy.wallpaper.WallpaperHelper;
import ru.mibevo.purrapy.wallpaper.WallpaperRenderer;

public class PurrapyApplication extends Application {
	private Plane plane;
	private Plane w_plane;
	/**
	 * Selects which axis simulateBreath tilts: 0 and 2 rotate around x, 1 and 3 around y; any
	 * other value leaves the plane as it was.
	 */
	public int orientation = 0;
	//ms
	public static final int REFRESH_DELAY = 100;
    private Timer timer;
    /**
     * Remaining non-stop purr time in ms; -1 means no countdown is running.
     */
    private int nonStopTime = -1;
    /**
     * True when no touch vertices are queued; putVertex clears it and _deform sets it again once
     * the buffer has drained.
     */
    private boolean emptyBuffer = true;
    
    private CatSound cs;
    /**
     * Guards buffer, bufferMap, touchPointMap and the breathing counters across the UI thread and
     * both timer threads.
     */
    private Object lock = new Object();
    public boolean appInBG = false;
    
	/**
	 * Breathing phase: timerCount walks from 0 to 15 and back, reverse is its step of +1 or -1,
	 * and sync counts the calls made in one breath tick when both planes are present (doubleSync).
	 */
	private int timerCount = 0;
	private int reverse = 1;
	private boolean doubleSync = false;
	private int sync = 0;
	public boolean catFromWall = false;
	
	public ArrayList<Cat> catList = new ArrayList<Cat>();
	/**
	 * Recently selected cat ids, newest first; duplicates are kept and getLastAvailableCat scans
	 * the list in order.
	 */
	private ArrayList<Integer> selectedCatList = new ArrayList<Integer>();
	/**
	 * Persisted per-cat user data (name, purchased), matched to catList by id.
	 */
	private ArrayList<CatStore> catStore = new ArrayList<CatStore>();
	public boolean sound = true;
	public boolean vibration = true;
	public boolean catBreathing = true;
	public boolean shadow = false;
	public int deformationRadius = 4;
	
	/**
	 * Live copies of the settings above; the engine reads these (for example _catBreathing), so
	 * setTempSettings can preview values without saving them.
	 */
	public boolean _sound = true;
	public boolean _vibration = true;
	public boolean _catBreathing = true;
	public boolean _shadow = false;
	public int _deformationRadius = 4;
	
	public int selectedCat;
	public boolean firstVisit = false;
	public boolean fullVersion = false;
	public boolean likeInApp;
	public boolean isPurrNonStop = false;
	public boolean w_shadow;
	public int purrNonStopMinutes = 3;
	public int purrNonStopSeconds = 0;
	public boolean purrNonStopVibration;
	
	public WallpaperRenderer wRenderer;
	public int wallpaperSelectedCat;
	

	public static final int SEGMENTS_W = 80;
	public PurrapyActivity activity;
	public CatSelectorActivity csactivity;
	
	public static final float EASE_MIN_VALUE = -0.05f;
	/**
	 * These tuning values are static and mutable: applyCatParams and setHM overwrite them, so they
	 * hold the values last applied, shared by both planes.
	 */
	public static int BREATH_FREQ = 75;
	public static float VERTEX_DEFORMATION_EASE = 0.3f;
	public static int DEFORMATION_MIN_RADIUS = 9;
	public static int DEFORMATION_MAX_RADIUS = 13;
	public static float MAX_DEFORMATION = 0.27f;
	public static float MIN_DEFORMATION = 0.20f;
	public static float EASE_DEFORMATION = 0.5f;
	public static float COLOR_START = 0.75f;
	public static float COLOR_EASE = 0.3f;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if(!Tracker.isSet()) {
			new Tracker("UA-00000000-0", 10, this);
		}
		
		new WallpaperHelper(this);
		
		// Order matters: loadCatStore fills catStore and selectedCat, which initCats then reads to
		// attach names and to detect a first visit.
		loadCatStore();
		initEngine();
		initCats();
	}
	
	// milliseconds
	public int getNonStopTime() {
		// Each minute is 60*10 ticks of REFRESH_DELAY and each second is 10 ticks, so 3 min 0 s
		// gives 3*60*10*100 = 180000 ms.
		return purrNonStopMinutes * 60 * 10 * REFRESH_DELAY + purrNonStopSeconds * 10 * REFRESH_DELAY;
	}
	
	public Cat getSelectedCat() {
		return getCatById(selectedCat);
	}
	public void setSelectedCat(int id) {
		selectedCat = id;
		// Ids below 0 set the field but are not recorded in the history; -1 marks that no
		// selection was stored.
		if(id > -1)
			selectedCatList.add(0, id);
	}
	public void setWallpaperSelectedCat(int id) {
		wallpaperSelectedCat = id;
	}
	public Cat getWallpaperSelectedCat() {
		return getCatById(wallpaperSelectedCat);
	}
	public void setLastCat() {
		selectedCat = getLastAvailableCat();
		wallpaperSelectedCat = getLastAvailableCat();
	}
	public void setFullVersion(boolean fv) {
		fullVersion = fv;
		saveCatStore();
	}
	
	public void setPurrNonStop(boolean isPurrNonStop, int min, int sec, boolean vibr) {
		this.isPurrNonStop = isPurrNonStop;
		purrNonStopMinutes = min;
		purrNonStopSeconds = sec;
		purrNonStopVibration = vibr;
	}
	
	public void setPurrNonStop(boolean isPurrNonStop) {
		this.isPurrNonStop = isPurrNonStop;
	}
	
	public Bitmap getCatBitmap(Boolean wall) {
		Bitmap baseBitmap;
		Cat selCat;
		if(!wall) {
			selCat = getSelectedCat();
			baseBitmap = BitmapFactory.decodeResource(getResources(), selCat.skin);
		} else {
			selCat = getWallpaperSelectedCat();
			baseBitmap = BitmapFactory.decodeResource(getResources(), selCat.skin);
		}
		// Loading a cat's bitmap also switches the shared deformation and shadow tuning to that
		// cat's values.
		applyCatParams(selCat);
		int b_width;
		// Cuts a centered strip from the skin: 512 px wide for 1024 px tall images, else 256. For
		// a 1024x1024 skin, displace = (1024 - 512) / 2 = 256.
		if(baseBitmap.getHeight() == 1024)
			b_width = 512;
		else
			b_width = 256;
		
		int displace = (baseBitmap.getWidth() - b_width) /2; 
		Bitmap realBitmap = Bitmap.createBitmap(baseBitmap, displace, 0, b_width, baseBitmap.getHeight());

		return realBitmap;
	}
	
	private void applyCatParams(Cat c) {
		MIN_DEFORMATION = c.min_d;
		MAX_DEFORMATION = c.max_d;
		EASE_DEFORMATION = c.ease;
		
		COLOR_START = c.shadow_s;
		COLOR_EASE = c.shadow_e;
   	}
	
	private int getLastAvailableCat() {
		// Falls back to the first catalogue cat, so catList must not be empty. Otherwise the
		// newest history entry that exists and is free, or unlocked by fullVersion, wins.
		int res = catList.get(0).id;
		
		for(int i = 0; i < selectedCatList.size(); i++) {
			Cat c = getCatById(selectedCatList.get(i));
			if(c != null && (!c.isNotAvailable() || fullVersion)) {
				res = selectedCatList.get(i);
				break;
			}
		}
		
		return res;
	}
	
	
	private void initCats() {
		catList.add(new Cat(1, R.string.e_cutie, R.string.pet_for_free, R.drawable.cat_icon1, 0d, R.drawable.c01, 0.2f, 0.27f, 0.5f, 0.9f, 0.25f
				,R.raw.c01_m, R.raw.c01_p, R.raw.c01_a
				));
		catList.add(new Cat(2, R.string.r_striped, R.string.pet_for_free, R.drawable.cat_icon2, 0d, R.drawable.c02, 0.2f, 0.27f, 0.5f, 0.9f, 0.2f
				,R.raw.c02_m, R.raw.c02_p, R.raw.c02_a
				));		
		catList.add(new Cat(3, R.string.m_maine_coon, R.string.try_for_free, R.drawable.cat_icon3, 0.99d, R.drawable.c03, 0.15f, 0.2f, 0.5f, 0.9f, 0.17f
				,R.raw.c03_m, R.raw.c03_p, R.raw.c03_a
				));
		catList.add(new Cat(4, R.string.t_leopard, R.string.try_for_free, R.drawable.cat_icon4, 0.99d, R.drawable.c04, 0.12f, 0.15f, 0.6f, 0.9f, 0.17f
				,R.raw.c04_m, R.raw.c04_p, R.raw.c04_a
				));
		catList.add(new Cat(5, R.string.p_scottish, R.string.try_for_free, R.drawable.cat_icon5, 0.99d, R.drawable.c05, 0.17f, 0.25f, 0.5f, 0.92f, 0.11f
				,R.raw.c05_m, R.raw.c05_p, R.raw.c05_a
				));
		catList.add(new Cat(6, R.string.g_siberian, R.string.try_for_free, R.drawable.cat_icon6, 0.99d, R.drawable.c06, 0.2f, 0.25f, 0.55f, 0.93f, 0.12f
				,R.raw.c06_m, R.raw.c06_p, R.raw.c06_a
				));
		
		// Copies stored names and purchase flags onto the matching catalogue entries; cats without
		// a stored record keep their defaults.
		for(int i = 0; i < catList.size(); i++) {
			Cat c = catList.get(i);
			int cs = getCatStore(c.id);
			if(-1 != cs) {
				c.user_name = catStore.get(cs).name;
				c.purchased = catStore.get(cs).purchased;
			}
		}
		// selectedCat is -1 only when preferences held no selection. This is treated as the first
		// visit: the first cat gets a default name and becomes selected.
		if(selectedCat == -1) {
			catList.get(0).user_name = getBaseContext().getString(R.string.your_current_cat);
			firstVisit = true;
			setSelectedCat(catList.get(0).id);
		}
		
	}
	
	/**
	 * Linear search by id; returns null for an unknown id, and getSelectedCat passes that on to
	 * its callers.
	 */
	public Cat getCatById(int id) {
		for(int i = 0; i < catList.size(); i++) {
			if(catList.get(i).id == id)
				return catList.get(i);
		}
		return null;
	}
	
	/**
	 * Returns the index in catStore, not the id, or -1 when the cat has no stored record.
	 */
	private int getCatStore(int id) {
		int cs = -1;
		
		for(int i = 0; i < catStore.size(); i++) {
			if(catStore.get(i).id == id) {
				cs = i;
				break;
			}
		}
		
		return cs;		
	}
	
	public void saveNameForCat(int catID, String catName) {
		int i = getCatStore(catID);
		
		if(-1 == i) {
			// Records are created on demand, so catStore only holds cats that have been named or
			// bought.
			catStore.add(new CatStore(catID, catName));
		} else {
			catStore.get(i).name = catName;			
		}
		saveCatStore();
	}
	public void savePurchasedCat(int catId, boolean purchased) {
		Cat c = getCatById(catId);
		c.purchased = true;
		
		int i = getCatStore(catId);
		
		if(-1 == i) {
			catStore.add(new CatStore(catId, purchased));
		} else {
			catStore.get(i).purchased = purchased;			
		}
		saveCatStore();
	}
	
	/**
	 * Picks the first priced cat in catalogue order that is not yet purchased, or -1 when every
	 * priced cat is owned.
	 */
	public int getPaidCat() {
		int pc = -1;
		for(int i = 0; i < catList.size(); i++) {
			if(catList.get(i).cost > 0 && catList.get(i).purchased == false) {
				pc = catList.get(i).id;
				break;
			}
		}
		return pc;
	}
	public void setTempSettings(boolean s, boolean v, boolean cb, boolean sh, int dr) {
		_sound = s;
    	_vibration = v;
    	_catBreathing = cb;
    	_shadow = sh;
    	_deformationRadius = dr;
	}
	/**
	 * Resets the live copies to the saved values, which undoes any preview made with
	 * setTempSettings.
	 */
	public void saveTempSettings() {
		_sound = sound;
    	_vibration = vibration;
    	_catBreathing = catBreathing;
    	_shadow = shadow;
    	_deformationRadius = deformationRadius;
	}
	public void setSettings(boolean s, boolean v, boolean cb) {
		setSettings(s, v, cb, shadow, deformationRadius);
	}
	
	public void setSettings(boolean s, boolean v, boolean cb, boolean sh, int dr) {
		// The live copies always take the new values, but preferences are written only when one of
		// the saved values actually differs.
		setTempSettings(s, v, cb, sh, dr);
		
    	if(sound != s || vibration != v || catBreathing != cb || shadow != sh || deformationRadius != dr) {
    		sound = s;
    		vibration = v;
    		catBreathing = cb;
    		shadow = sh;
    		deformationRadius = dr;
    		saveCatStore();
    	}
	}
	
	private void saveCatStore() {
		// If building the JSON fails, s stays empty and that empty string is stored under cats.
		String s = "";
        try {
        	JSONArray jarr = new JSONArray();
		
			for(int i = 0; i < catStore.size(); i++) {
				JSONObject jobj = new JSONObject();
				jobj.put("id", catStore.get(i).id);
				jobj.put("name", catStore.get(i).name);
				jobj.put("purchased", catStore.get(i).purchased);
				jarr.put(jobj);
			}
			s = jarr.toString();
			
        } catch (Exception e) {
        	
        }
		
		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();    
	    editor.putString("cats", s);
	    editor.putBoolean("sound", sound);
	    editor.putBoolean("vibration", vibration);
	    editor.putBoolean("catBreathing", catBreathing);
	    editor.putBoolean("shadow", shadow);
	    editor.putInt("deformationRadius", deformationRadius);
	    editor.putBoolean("fullVersion", fullVersion);
	    // Stores the newest available cat rather than selectedCat, so a locked cat is not restored
	    // on the next start.
	    int selCat = getLastAvailableCat();
	    editor.putInt("selectedCat", selCat);
	    editor.commit();		
		Log.d("CatStore", "saved");
	}
	
	private void loadCatStore() {
		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
		// Missing or unparsable cat data leaves catStore empty; records without name or purchased
		// get null and false.
		String s = settings.getString("cats", "[]");
		try {
        	JSONArray jarr = new JSONArray(s);
		
			for(int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = (JSONObject) jarr.get(i);
				String name = null;
				if(jobj.has("name"))
					name = jobj.getString("name");
				Boolean purchased = (jobj.has("purchased")?jobj.getBoolean("purchased"):false);
				catStore.add(new CatStore(jobj.getInt("id"), name, purchased));
			}
	        } catch (Exception e) {
	        	
	        }		
		sound = settings.getBoolean("sound", true);
		vibration = settings.getBoolean("vibration", true);
		catBreathing = settings.getBoolean("catBreathing", true);
		shadow = settings.getBoolean("shadow", false);
		deformationRadius = settings.getInt("deformationRadius", 4);
		fullVersion = settings.getBoolean("fullVersion", false);
    	// The live copies start out equal to the saved settings, and non-stop vibration follows
    	// the vibration setting.
    	saveTempSettings();
    	purrNonStopVibration = vibration;
    	// selectedCat stays -1 when nothing was stored, and initCats uses that to detect a first
    	// visit.
    	setSelectedCat(settings.getInt("selectedCat", -1));
    	setWallpaperSelectedCat(settings.getInt("wallpaper_cat", 1));
	}
	
	public boolean isRestored() {
		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
		boolean res = settings.getBoolean("restored", false);
		
		return res;
	}
	public void setRestored() {
		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("restored", true);
		editor.commit();
	}
	
	public int getVisitsCount() {

		SharedPreferences settings = getSharedPreferences(Constants.CAT_STORE_CONFIG, MODE_PRIVATE);
		int res = settings.getInt("visits", 0);
		// Each call counts as a visit: the stored counter is incremented and written back before
		// it is returned.
		res++;
		Log.d("visits", res + "");
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("visits", res);
		editor.commit();
		
		return res;
	}
 
	
	public ArrayList<AppMenuItem> getMenu() {
		ArrayList<AppMenuItem> appMenu = new ArrayList<AppMenuItem>();
		appMenu.add(new AppMenuItem(R.string.change_cat, R.drawable.change_cat));
		appMenu.add(new AppMenuItem(R.string.settings, R.drawable.action_settings));
		appMenu.add(new AppMenuItem(R.string.how_to, R.drawable.action_help));
		// The upgrade entry appears only while fullVersion is false.
		if(!fullVersion) {
			appMenu.add(new AppMenuItem(R.string.upgrade, R.drawable.device_access_not_secure));
		}
		appMenu.add(new AppMenuItem(R.string.tell_friend, R.drawable.tell_friend));
		appMenu.add(new AppMenuItem(R.string.exit, R.drawable.exit_app));
		return appMenu;
	}
	
	public void putVertex(Vertex vertex) {
		synchronized (lock) {
			setDown();
	    	try{
	    		// bufferMap gives the index of a vertex id in buffer. For an unknown id, get
	    		// returns null and unboxing it throws, so the catch appends the vertex and records
	    		// its index.
	    		int pos = bufferMap.get(vertex.getId());
	    		Vertex v = buffer.get(pos);
	    		// For a known id the lower value is kept: a stored -0.1 is replaced by a new -0.2
	    		// but not by -0.05.
	    		if(v.getValue() > vertex.getValue()) {
	            	buffer.set(pos, vertex);	    			
	    		}
	    	} catch(Exception e){
	    		bufferMap.put(vertex.getId(), buffer.size());
	    		buffer.add(vertex);
	    	}
	    	emptyBuffer = false;	    	
		}
	}
	
	private void initEngine() {
		cs = new CatSound();
		breathTimer = new Timer();
		breathTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// doubleSync tells simulateBreath that it will be called twice in this tick, once
            	// per plane.
            	if(plane != null && w_plane != null) {
            		doubleSync = true;
            	} else {
            		doubleSync = false;
            	}
            	
            	if(plane != null) {
            		// In non-breathing mode the plane is flattened on every tick and the shared
            		// phase counters are reset.
            		if(_catBreathing)
            			simulateBreath(plane);
	            	else
	            		makePlanar(plane);
            	}
            	if(w_plane != null) {            		            		
	            	if(_catBreathing)
	            		simulateBreath(w_plane);
	            	else
	            		makePlanar(w_plane);
            	}
            }
        }, BREATH_FREQ, BREATH_FREQ);      
		timer = new Timer();
		timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// checkRemove, the countdown and the easing all run on this timer thread, not on
            	// the UI thread.
            	if(activity != null)
            		activity.checkRemove();
            	_nonStopCheck();
            	_deform();
            }
        }, REFRESH_DELAY, REFRESH_DELAY);	
	}
	
	protected void _nonStopCheck() {
		// Counts down by one REFRESH_DELAY per tick. At zero it stops purring and posts an empty
		// Message to activity.handler, which must be set by then.
		if(nonStopTime != -1) {
			nonStopTime -= REFRESH_DELAY;
			if(nonStopTime <= 0) {
				nonStopTime = -1;
				stopNonStopPurr();
				Message msg = new Message();
				activity.handler.sendMessage(msg);
			}
		}
	}
	public void startNonStopPurr() {
		nonStopTime = getNonStopTime();
		cs.playNonStop();
	}
	public void stopNonStopPurr() {
		nonStopTime = -1;
		cs.stopNonStop();
	}
	
	private Timer breathTimer;
	
	public boolean isDown = false;	
	
	private HashMap<Integer, Integer> touchPointMap = new HashMap<Integer, Integer>();
	private ArrayList<Vertex> buffer = new ArrayList<Vertex>();
	private HashMap<Integer, Integer> bufferMap = new HashMap<Integer, Integer>();
	/**
	 * Reports whether vertex id v is in the current touch map; _deform leaves such vertices alone.
	 */
	public boolean isInTouchPoint(int v) {
		boolean ret = false;
		synchronized (lock) {
			if(touchPointMap != null && !touchPointMap.isEmpty()) {
				if(touchPointMap.containsKey(v)) {
					ret = true;
				}
			}
			return ret;	
		}
	}
	
	/**
	 * Every key must be present and numeric: a missing or malformed value makes parsing throw, and
	 * the fields after it stay unchanged.
	 */
	public void setHM(HashMap<String, String> hm) {
		DEFORMATION_MIN_RADIUS = Integer.parseInt(hm.get("min_r"));
		DEFORMATION_MAX_RADIUS = Integer.parseInt(hm.get("max_r"));
		MIN_DEFORMATION = Float.parseFloat(hm.get("min_d"));
		MAX_DEFORMATION = Float.parseFloat(hm.get("max_d"));
		EASE_DEFORMATION = Float.parseFloat(hm.get("ease"));
		COLOR_START = Float.parseFloat(hm.get("shadow_s"));
		COLOR_EASE = Float.parseFloat(hm.get("shadow_e"));
	}
	
	/**
	 * Returns the current tuning values as strings under the same keys that setHM reads, so the
	 * two round-trip.
	 */
	public HashMap<String, String> getHM() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("min_r", DEFORMATION_MIN_RADIUS + "");
		hm.put("max_r", DEFORMATION_MAX_RADIUS + "");
		hm.put("min_d", MIN_DEFORMATION + "");
		hm.put("max_d", MAX_DEFORMATION + "");
		hm.put("ease", EASE_DEFORMATION + "");		
		hm.put("shadow_s", COLOR_START + "");
		hm.put("shadow_e", COLOR_EASE + "");
		return hm;
	} 
	
	public void setTouchPoint(HashMap<Integer, Integer> deformMap) {
		synchronized (lock) {			
			// Keeps the caller's map itself, and setUp later clears this same map.
			touchPointMap = deformMap;
		}
	}
	
	public CatSound getCS() {
		return cs;
	}
	public void setDown() {
		 isDown = true;
	}  
	public void setUp() {
		 isDown = false;
		 touchPointMap.clear();
	} 
	
	/**
	 * Drops all queued vertices and touch state without sending them to a plane.
	 */
	public void makeEmpty() {
		setUp();
		emptyBuffer = true;
		buffer.clear();
		bufferMap.clear();		
	}
	
	/**
	 * Zeroes position and rotation and resets reverse, sync and timerCount, which the other plane
	 * shares, so breathing restarts from 0.
	 */
	private void makePlanar(Plane p) {
		reverse = 1;
		p.z = 0f;
		p.rx = 0f;
		p.x = 0f;
		p.y = 0f;
		p.ry = 0f;
		p.rz = 0f;
		sync = 0;
		timerCount = 0;
	}
	
	private void makeTimerCount() {
		// Turns the step around at 15 and forces it forward at 0, so timerCount runs 0..15..0. One
		// full breath takes 30 steps, about 30*75 = 2250 ms with one plane.
		if(timerCount == 15) {
			reverse = reverse * (-1);
		} else if(timerCount == 0) {
			reverse = 1;
		}
	}
	
	private void simulateBreath(Plane p) {
		synchronized (lock) {
			// With both planes present this is called twice per tick, so the phase advances only
			// on every second call and both planes get the same timerCount.
			if(doubleSync) {
				sync ++;
				if(sync >= 2) {
					sync = 0;
					timerCount += reverse;
					makeTimerCount();
				}			
			} else {
				sync = 0;
				timerCount += reverse;
				makeTimerCount();
			}
			// At the peak, timerCount 15, the plane lifts z = 15*0.007 = 0.105 and tilts by
			// 15*0.15 = 2.25: negative around x for 0 and 2, and around y with opposite signs for
			// 1 and 3.
			switch (orientation) {
				case 0:
					p.z = timerCount * 0.007f;
					p.rx = -timerCount * 0.15f;
					p.x = 0f;
					p.y = 0f;
					p.ry = 0f;
					p.rz = 0f;
					break;
				case 1:
					p.z = timerCount * 0.007f;
					p.rx = 0f;
					p.x = 0f;
					p.y = 0f;
					p.ry = -timerCount * 0.15f;
					p.rz = 0f;
					break;				
				case 2:
					p.z = timerCount * 0.007f;
					p.rx = -timerCount * 0.15f;
					p.x = 0f;
					p.y = 0f;
					p.ry = 0f;
					p.rz = 0f;
					break;
				case 3:
					p.z = timerCount * 0.007f;
					p.rx = 0f;
					p.x = 0f;
					p.y = 0f;
					p.ry = timerCount * 0.15f;
					p.rz = 0f;
					break;
			}
		}
	}
	
	private void _deform() {
		Plane _plane;
		boolean _shadow;
		synchronized (lock) {
			if(emptyBuffer == false) {
		    	// The flag can still be false when the buffer is empty; that case only resets the
		    	// flag.
		    	if(buffer.size() != 0) {
			    	ArrayList<Vertex> nBuffer = new ArrayList<Vertex>();
			    	
			    	// The foreground plane takes priority unless the app is in the background;
			    	// otherwise the wallpaper plane is used with the shadow flag that needShadow
			    	// gives it.
			    	if(plane != null && !appInBG) {
			    		 _plane = plane;
			    		 _shadow = shadow;
			    	} else if(w_plane != null) {
			    		_plane = w_plane;
			    		_shadow = needShadow();
			    	} else {
			    		return;
			    	}
			    	int i = 0;
			    	while(i < buffer.size()) {
				    	try{
				    		Vertex v = buffer.get(i);
					    	if(v != null) {
					    		// A vertex already at 0 was sent flat on the previous tick, so it
					    		// now leaves both buffer and bufferMap. continue keeps i in place
					    		// because the list has shifted, and bufferMap follows the shift.
					    		if(0 == v.getValue()) {
					    			if(_shadow)
					    				_plane.unshadeVertex((v.getId() - 2) * 4/3);
					    			buffer.remove(i);
					    			bufferMap.remove(v.getId());
					    			for(int j = i; j < buffer.size(); j++)
					    				bufferMap.put(buffer.get(j).getId(), j);
					    			continue;
					    		} else if (EASE_MIN_VALUE <= v.getValue()) {
					    			v.setValue(0);
					    			if(_shadow)
					    				_plane.unshadeVertex((v.getId() - 2) * 4/3);
					    			nBuffer.add(new Vertex(v.getId(), 0));
					    		} else {
						    		// Touched vertices are neither eased nor resent, so they keep
						    		// their value until the touch map no longer holds them.
						    		if(!isInTouchPoint(v.getId())) {
						    			if(_shadow)
						    				_plane.unshadeVertex((v.getId() - 2) * 4/3);
						    	    	v.setValue(v.getValue() * EASE_DEFORMATION);
										nBuffer.add(new Vertex(v.getId(), v.getValue()));
						    		}
					    		}
					    	} else {
					    		buffer.remove(i);
					    		continue;
					    	}
				    	} catch(Exception e) {
				    	}
				    	i++;
			    	}
			    	if(nBuffer.size() != 0) {
			    		// All changes from one tick go to the plane in a single deformVertex call,
			    		// as fresh Vertex copies.
			    		_plane.deformVertex(nBuffer);
			    	}
		    	} else {
		    		buffer.clear();
		    		emptyBuffer = true;
		    	}
			}		
		}

	}
	public void setPlane(Plane p) {
		if(plane != p)
			plane = p;
	}
	public void setWPlane(Plane p) {
		if(w_plane != p)
			w_plane = p;
	}

	public boolean hasWPlane() {
		return (w_plane != null);
	}
	/**
	 * Stops only the refresh timer; the breathing timer keeps running.
	 */
	public void killTimer() {
		timer.cancel();
	}
	/**
	 * While the app is in the foreground with a plane, it uses its own shadow setting; otherwise
	 * likeInApp picks between that setting and w_shadow.
	 */
	public boolean needShadow() {
		if(plane != null && !appInBG) {
			return shadow;
		}
		return likeInApp?shadow:w_shadow;
	}
}
