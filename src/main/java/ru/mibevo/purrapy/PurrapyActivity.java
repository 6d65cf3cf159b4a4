/*
 * Runs an interactive OpenGL cat scene and the navigation and purchase flows around it. Touch
 * events become per-finger PointerData records carrying a direction code and are passed to the
 * renderer. Timing fields decide whether a release was a tap, whether movement has lasted long
 * enough to purr, and when checkRemove should clear touch state. Accelerometer readings can
 * trigger a shake sound. Each secondary screen is started for a result with its Popups ordinal as
 * the request code, and onActivityResult chains the next screen, an upgrade offer or a billing
 * request.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import ru.mibevo.purrapy.Constants.Popups;
import ru.mibevo.purrapy.billing.BillingService;
import ru.mibevo.purrapy.billing.Consts;
import ru.mibevo.purrapy.billing.PurchaseObserver;
import ru.mibevo.purrapy.billing.ResponseHandler;
import ru.mibevo.purrapy.engine.OpenGLRenderer;
import ru.mibevo.purrapy.engine.PointerData;
import ru.mibevo.purrapy.tracker.ReferrerCatcher;
import ru.mibevo.purrapy.tracker.Tracker;
import ru.mibevo.purrapy.wallpaper.WallpaperHelper;

/**
 * Implements the old SensorListener interface so it gets accelerometer callbacks directly. One
 * lock object serializes UI setup, touch handling, the menu key and other key presses.
 */
public class PurrapyActivity extends Activity implements SensorListener {

	/**
	 * A release counts as a tap only if the larger of |dx| and |dy| between down and up is below
	 * this many pixels.
	 */
	private static final float TOUCH_MIN_DISPLACEMENT = 50;

	/**
	 * Set in onPause and cleared in onResume. While it is true, onTouchEvent does nothing and
	 * playSound stays silent.
	 */
	public boolean inBG;
	
	/**
	 * Milliseconds after the last release before checkRemove ends the touch session. A new press
	 * arriving sooner than this keeps the earlier touchTime.
	 */
	private static final long TOUCH_REMOVE_PERIOD = 2000;
	/**
	 * Milliseconds of touch session before movement purrs, and also the longest press that still
	 * counts as a tap.
	 */
	private static final long PURR_TIME = 1000;
	
	/**
	 * Static, so the vibrator handed to the sound component in onCreate stays reachable through
	 * the class.
	 */
	public static Vibrator v;

	private SensorManager sensorMgr;

	private OpenGLRenderer renderer;

	private GLSurfaceView view;

	/**
	 * Display rotation captured in initUI. onPause compares the current rotation against it.
	 */
	private int orient;
	private RelativeLayout main_page_layout;
	private Button appMenuButton;

	/**
	 * Start time of the current purring, where 0 means none. trackNonStop reports the elapsed time
	 * and resets it.
	 */
	private long purrNonStopTime = 0;
		
	/**
	 * Time of the last release, where 0 means nothing is waiting for checkRemove.
	 */
	private long lastTouchTime = 0;

	private float touchStopY;
	private float touchStopX;
	private float touchStartY;
	private float touchStartX;
	private long touchDownTime;

	public Handler fortumo;
	
	public PurrapyApplication purrapyApplication;

	private Button timeButton;

	/**
	 * Start of the current touch session, where 0 means none. checkPurr measures against it, and a
	 * tap resets it to 0.
	 */
	private long touchTime = 0;
	private Object lock = new Object();

	/**
	 * Previous accelerometer sample and its time, used to turn the change between samples into a
	 * shake speed.
	 */
	private long lastUpdate;
	private float last_x;
	private float last_y;
	private float last_z;
	private static final float SHAKE_THRESHOLD = 2000;

	private float x;
	private float y;
	private float z;

	/**
	 * Last known position of each pointer id, used as the reference point for the next move's
	 * direction code.
	 */
	HashMap<Integer, PointerData> pointerData = new HashMap<Integer, PointerData>();
	
	private static final String TAG = "PurrapyActivity";

	// Core app management for In-app billing
	private Handler mHandler;
	private BillingService mBillingService;
	/**
	 * Set by the two-argument showDialog and cleared in onActivityResult. Here it is only logged.
	 */
	private boolean popUp=false;
	
		private AppPurchaseObserver appPurchaseObserver;
	/**
	 * The screen to reopen if the upgrade dialog that follows it is cancelled. It is set to null
	 * once it has been used.
	 */
	private Popups beforeUpgrade;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

		Log.d(TAG, "onCreate");
		
		purrapyApplication = (PurrapyApplication) this.getApplication();
		tracker().trackEvent("ApplicationEvent", "Launch",purrapyApplication.fullVersion?"Full":"Free",0);
		
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        purrapyApplication.activity=this;
        
        // The sound component receives the activity and vibrator before any touch or sensor event
        // can ask it to play.
        purrapyApplication.getCS().addParams(this, v);
        
	    purrapyApplication.makeEmpty();
		
		purrapyApplication.appInBG=false;
		
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Registered at game rate here and unregistered in onDestroy.
        sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                SensorManager.SENSOR_DELAY_GAME);
        
		setContentView(R.layout.main);
        
        /////////////// REFERRER ///////////////
        if(ReferrerCatcher.referrer!=""){
        	Log.d("REFERRER","Referer is: "+ReferrerCatcher.referrer);
    		tracker().setReferrer(ReferrerCatcher.referrer);
        }
        //////////////// REFERRER END ///////////////
        
		Log.d("Billing", "init");
		mHandler = new Handler();
		
	    // The observer is registered with ResponseHandler before the support check and
	    // restoreTransactions run, so their responses reach it.
	    appPurchaseObserver = new AppPurchaseObserver(mHandler);
	    mBillingService = new BillingService();
	    mBillingService.setContext(this);

		// Check if billing is supported.
	    ResponseHandler.register(appPurchaseObserver);
	    if (!mBillingService.checkBillingSupported()) {
	    	Log.d("purchase","billing not supported");
	    }
		
		restoreTransactions();
		
		initUI();
		
        // On a first visit the cat selector opens straight away. Its result decides when
        // firstVisit is cleared.
        if(purrapyApplication.firstVisit){
        	tracker().trackPageView("/root/changeCat");
			showDialog(CatSelectorActivity.class, Popups.CAT_SELECTOR_ACTIVITY);
        }
		SharedPreferences preferences = getSharedPreferences(Constants.CAT_STORE_CONFIG, Context.MODE_PRIVATE);
		boolean rated=preferences.getBoolean("rate",false);
        // The rate prompt appears on every visit count divisible by three, for example 3, 6 and 9,
        // until the "rate" preference is true.
        if(!rated&&purrapyApplication.getVisitsCount()%3==0){
        	tracker().trackPageView("/root/rateOpen");
			showDialog(RateActivity.class, Popups.RATE);
        }
       
        // The flag is cleared first, then the upgrade dialog is opened carrying the wallpaper's
        // cat id and a title string.
        if(purrapyApplication.catFromWall){
        	purrapyApplication.catFromWall = false;
        	tracker().trackPageView("/root/upgrade");
			HashMap<String,Object> meMap=new HashMap<String,Object>();
        	tracker().trackEvent("WallpaperEvent", "Cat "+WallpaperHelper.id, "Tried",0);
			meMap.put("cat_id",WallpaperHelper.id);
			meMap.put("title",getResources().getString(R.string.upgrade_from_cats));
			tracker().trackEvent("UpgradeEvent", "fromWallpaper", "",0);
			showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
			WallpaperHelper.addChanges();
        }		
    }
    
	private GoogleAnalyticsTracker tracker() {
		return Tracker.track();
	}

	/**
	 * Runs under the lock so touch and key handlers never see half-wired views. The renderer is
	 * set up before the buttons are looked up.
	 */
	private void initUI() {
        synchronized(lock){
        	setUpCatEngine();
	        int orientation=getWindowManager().getDefaultDisplay().getOrientation();
	        orient = orientation;
	        purrapyApplication.orientation = orientation;
	        
	        // timeButton is assigned only further down in this method. Until then, setting its
	        // background can throw, and the exception is swallowed here.
	        try{
		        if(purrapyApplication.isPurrNonStop){
		        	timeButton.setBackgroundResource(R.drawable.non_stop_pause_button);
		        }else{
		        	timeButton.setBackgroundResource(R.drawable.non_stop_start_button);
		        }
	        }catch (Exception e) {
			}
	        
	        // getOrientation() gives the display rotation 0 to 3. Only rotations 0 and 2 wire the
	        // buttons; with rotation 1 or 3 timeButton and appMenuButton are only looked up.
	        if(0 == orientation || 2 == orientation){
	        	tracker().trackEvent("ApplicationEvent", "DrawMode", "Portrait",0);
				Button wallButton = (Button) findViewById(R.id.wallButton);
				wallButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// Non-stop purring is stopped before any dialog opens from the main
	                	// screen.
	                	stopPurrNonStop();
	        			tracker().trackPageView("/root/liveWallpaper");
	                	showDialog(LiveWallpaperActivity.class, Popups.LIVE_WALLPAPER);
	                }
	            });	
	
				timeButton = (Button) findViewById(R.id.timeButton);
				timeButton.setOnClickListener(new View.OnClickListener() {
	
					public void onClick(View v) {
						// While non-stop purring runs, this button turns it off. Otherwise the
						// full version opens the timer dialog and the free version opens the offer
						// screen.
						if(purrapyApplication.isPurrNonStop){
							purrapyApplication.setPurrNonStop(false);
							purrapyApplication.stopNonStopPurr();
							timeButton.setBackgroundResource(R.drawable.non_stop_start_button);
						}else if(purrapyApplication.fullVersion){
				        	tracker().trackPageView("/root/purrNonStopFull");
		                	showDialog(PurrNonStopActivity.class, Popups.PURR_NON_STOP);
						}else{
				        	tracker().trackPageView("/root/purrNonStopFree");
                            showDialog(PurrNonStopOffActivity.class, Popups.PURR_NON_STOP_OFF);
						}
						
					}
				});
		
				
				//////////// APP_MENU_START ////////////
				main_page_layout=(RelativeLayout)findViewById(R.id.main_page_layout);
				// The holder and the button both open the menu, so either area responds to a tap.
				LinearLayout holder=(LinearLayout)findViewById(R.id.appMenuButtonHolder);
				holder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openAppMenu();
					}
				});
				
				appMenuButton=(Button)findViewById(R.id.appMenuButton);
				appMenuButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openAppMenu();
					}
				});
				
				///////////// APP_MENU_END /////////////
				
	        }else if(3 == orientation || 1 == orientation){
	        	tracker().trackEvent("ApplicationEvent", "DrawMode", "Landscape",0);
				timeButton = (Button) findViewById(R.id.timeButton);
				appMenuButton=(Button)findViewById(R.id.appMenuButton);
	        	// In landscape the buttons are only looked up, not given listeners, and the user
	        	// is asked to rotate.
	        	Toast.makeText(this, R.string.rotate_to_portrait, Toast.LENGTH_SHORT).show();
	        }
        }
	}

	/**
	 * Sets a pressed look on the menu button. The APP_MENU branch of onActivityResult restores the
	 * normal drawable.
	 */
	private void openAppMenu() {
		stopPurrNonStop();
		tracker().trackPageView("/root/menu");
		showDialog(AppMenuActivity.class, Popups.APP_MENU);
		appMenuButton.setBackgroundResource(R.drawable.action_overflow_p);
	}
    
    // In-app billing
    private void restoreTransactions(){
		mBillingService.restoreTransactions();
    }
    
    /**
     * If the selected cat is locked and this is not the full version, falls back via setLastCat,
     * applies that cat's bitmap and records a wallpaper change. Otherwise it reapplies the current
     * skin. Called after billing callbacks, failed or cancelled upgrades, and before the selector
     * opens.
     */
    public void checkForAvailable(){
    	Cat selectedCat = purrapyApplication.getSelectedCat();
    	if(selectedCat.isNotAvailable()&&!purrapyApplication.fullVersion){
    		purrapyApplication.setLastCat();
    		renderer.applySkin(purrapyApplication.getCatBitmap(false));
			WallpaperHelper.addChanges();
    	}else{
    		renderer.applySkin();
    	}
    }
    
    /**
     * Recursively enables or disables the view and all its descendants. A null view, such as
     * main_page_layout before it is looked up, is ignored.
     */
    private void enableDisableView(View view, boolean enabled) {
	    if ( view == null ) {
	        return;
	    }
	    view.setEnabled(enabled);
	    if ( view instanceof ViewGroup ) {
	        ViewGroup group = (ViewGroup)view;
	        for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
	            enableDisableView(group.getChildAt(idx), enabled);
	        }
	    }		 

	}
			    
	private void showDialog(Class<?> cls, Enum<Popups> id) {
		popUp=true;
		showDialog(cls,id,null);
	}
	
	/**
	 * The request code is the popup's ordinal, which onActivityResult maps back through
	 * Popups.values(). Only Integer and String parameters become extras, and values of any other
	 * type are dropped.
	 */
	private void showDialog(Class<?> cls, Enum<Popups> id, HashMap<String,?> params) {
		// Opening any upgrade dialog clears catFromWall.
		if(id==Popups.UPGRADE)purrapyApplication.catFromWall = false;
		
		Intent intent = new Intent(this, cls);
		
		if(params!=null){
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
			    String key = iter.next();
			    Object value = params.get(key);
			    if(value instanceof Integer){
			        intent.putExtra(key, Integer.parseInt(value.toString()));
			    }else if(value instanceof String){
				    intent.putExtra(key, value.toString());			    	
			    }
			}			
		}
		
		startActivityForResult(intent, id.ordinal());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		popUp=false;
		Intent i = null;
		// Request codes outside the Popups range fall through without action.
		if(requestCode<=Popups.values().length-1){
			Popups p=Popups.values()[requestCode];
			switch (p) {
			case APP_MENU:
				appMenuButton.setBackgroundResource(R.drawable.menu_button);
				// The menu reports its choice as a string resource id in resultCode. Only codes
				// other than OK and CANCELED are treated as a choice.
				if(resultCode!=RESULT_OK&&resultCode!=RESULT_CANCELED){
					if(resultCode==R.string.tell_friend){
						tracker().trackPageView("/root/tellFriend");
						i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(android.content.Intent.EXTRA_TEXT,getResources().getString(R.string.share));
						startActivity(Intent.createChooser(i, getResources().getString(R.string.tell_friend)));					
					}else if(resultCode==R.string.set_live_wallpaper){
						tracker().trackPageView("/root/liveWallpaper");
						showDialog(LiveWallpaperActivity.class, Popups.LIVE_WALLPAPER);
					}else if(resultCode==R.string.change_cat){
						checkForAvailable();
						tracker().trackPageView("/root/changeCat");
						showDialog(CatSelectorActivity.class, Popups.CAT_SELECTOR_ACTIVITY);
					}else if(resultCode==R.string.settings){
						tracker().trackPageView("/root/settings");
						showDialog(SettingsActivity.class, Popups.SETTINGS);
					}else if(resultCode==R.string.how_to){
						if(purrapyApplication.fullVersion){
							tracker().trackPageView("/root/howToFull");
							showDialog(HowToActivity.class, Popups.HOW_TO);
						}else{
							tracker().trackPageView("/root/howToFree");
							showDialog(HowToOffActivity.class, Popups.HOW_TO);
						}
					}else if(resultCode==R.string.upgrade){
						tracker().trackPageView("/root/upgrade");
						HashMap<String,String> meMap=new HashMap<String,String>();
						meMap.put("title",getResources().getString(R.string.upgrade_from_other));
						tracker().trackEvent("UpgradeEvent", "fromMenu", "",0);
						showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
					}else if(resultCode==R.string.exit){
						tracker().trackEvent("ApplicationEvent", "Exit","",0);
						exitApp();
					}
				}
				
				break;
			case LIVE_WALLPAPER:
				if (resultCode == RESULT_OK) {
					checkForAvailable();
					tracker().trackEvent("WallpaperEvent", "Next","",0);
					i=new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					startActivity(i);
				}
				break;
			case CAT_SELECTOR_ACTIVITY:
				// && binds tighter than ||. The naming step is skipped when the cat already has a
				// name other than the default label, or when a locked cat is being tried. Skipping
				// it means running the CAT_NAME_ACTIVITY branch directly with RESULT_OK and null
				// data.
				if (resultCode == RESULT_OK) {
					Cat cat=purrapyApplication.getSelectedCat();
					String yourCurrentCat = getBaseContext().getString(R.string.your_current_cat);
					boolean tryMode=(cat.isNotAvailable()&&!purrapyApplication.fullVersion);
					if(cat.user_name!=null&&!cat.user_name.equals(yourCurrentCat)||tryMode){
						onActivityResult(Popups.CAT_NAME_ACTIVITY.ordinal(), Activity.RESULT_OK, null);
					}else{
						tracker().trackPageView("/root/nameCat");
						showDialog(CatNameActivity.class, Popups.CAT_NAME_ACTIVITY);
					}
					
				}else if (resultCode == RESULT_CANCELED) {
					// Cancelling the selector on a first visit still ends the first visit and
					// shows the start toast.
					if(purrapyApplication.firstVisit){
						checkFirstVisit();
					}
				}
				break;
			case SETTINGS:
				// OK and cancel need no action here. Only RESULT_UPGRADE opens the upgrade dialog.
				if (resultCode == RESULT_OK) {
				}else if (resultCode == RESULT_CANCELED) {
				}else if (resultCode == Constants.RESULT_UPGRADE) {
						HashMap<String,String> meMap=new HashMap<String,String>();
						meMap.put("title",getResources().getString(R.string.upgrade_from_settings));
						tracker().trackPageView("/root/upgrade");
						tracker().trackEvent("UpgradeEvent", "fromSettings", "",0);
						showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
						// Set after showDialog returns, which is in time because the upgrade
						// result arrives in a later callback.
						beforeUpgrade = Popups.SETTINGS;
				}
				break;
				
			case HOW_TO:
				if (resultCode == RESULT_OK) {
					HashMap<String,String> meMap=new HashMap<String,String>();
					meMap.put("title",getResources().getString(R.string.upgrade_from_other));
					tracker().trackPageView("/root/upgrade");
					tracker().trackEvent("UpgradeEvent", "fromHowTo", "",0);
					showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
					beforeUpgrade = Popups.HOW_TO;
				}
				
				break;
			case UPGRADE:
				purrapyApplication.catFromWall=false;
				if(resultCode==RESULT_OK){
			        // On RESULT_OK the upgrade screen must return extras. pay_type is an ordinal
			        // into Constants.PayType.
			        String product_id = data.getExtras().getString("product_id");
			        int type = data.getExtras().getInt("pay_type");
			        Constants.PayType pay_type = Constants.PayType.values()[type];
			        switch (pay_type) {
					case PLAY_STORE:
				        // Only the PLAY_STORE pay type starts a billing request. Its outcome comes
				        // back through AppPurchaseObserver.
				        if (!mBillingService.requestPurchase(product_id, null)) {
				    		Log.i("purchase","something wrong");
				        }						
						break;

					default:
						break;
					}
				}else if(resultCode==RESULT_CANCELED){
					// On cancel, the screen that led to the upgrade is reopened. CAT_NAME_ACTIVITY
					// hits the default case, so no screen reopens. After that, checkForAvailable
					// reverts a locked trial cat.
					if(beforeUpgrade!=null){
						switch (beforeUpgrade) {
						case HOW_TO:
							if(purrapyApplication.fullVersion){
								tracker().trackPageView("/root/howToFull");
								showDialog(HowToActivity.class, Popups.HOW_TO);
							}else{
								tracker().trackPageView("/root/howToFree");
								showDialog(HowToOffActivity.class, Popups.HOW_TO);
							}
							
							break;
						case SETTINGS:
							tracker().trackPageView("/root/settings");
							showDialog(SettingsActivity.class, Popups.SETTINGS);
							break;
						case PURR_NON_STOP_OFF:
				        	tracker().trackPageView("/root/purrNonStopFree");
                            showDialog(PurrNonStopOffActivity.class, Popups.PURR_NON_STOP_OFF);
							break;
						default:
							break;
						}
						beforeUpgrade=null;
					}
					checkForAvailable();
				}
				break;
			case CAT_NAME_ACTIVITY:
				if(resultCode==RESULT_OK){
					// Applies the chosen cat's skin and ends the first visit if one is running.
					renderer.applySkin(purrapyApplication.getCatBitmap(false));
					checkFirstVisit();
					final Cat cat=purrapyApplication.getSelectedCat();
					if(cat.isNotAvailable()&&!purrapyApplication.fullVersion){
						tracker().trackEvent("ChangeCatEvent", "Cat "+cat.id, "Tried",0);
						// Trial of a locked cat. After Constants.TRY_TIME a timer task offers the
						// upgrade. The offer only appears if the same cat is still selected, still
						// locked, and the app is still not the full version.
						final Timer timer = new Timer();
				        timer.schedule(new TimerTask() {
				            @Override
				            public void run() {
				            	Cat curCat = purrapyApplication.getSelectedCat();
				            	if(curCat.isNotAvailable()
				            			&&!purrapyApplication.fullVersion
				            			&&cat.id==curCat.id){
									HashMap<String,Object> meMap=new HashMap<String,Object>();
									meMap.put("cat_id",cat.id);
									meMap.put("title",getResources().getString(R.string.upgrade_from_cats));
									tracker().trackEvent("UpgradeEvent", "fromCat", "",0);
									beforeUpgrade=Popups.CAT_NAME_ACTIVITY;
									tracker().trackPageView("/root/upgrade");
									showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
				            		timer.cancel();
				            	}
				            }
				        }, Constants.TRY_TIME);
					}else{
				        // An available cat is final, so a wallpaper change is recorded at once.
				        WallpaperHelper.addChanges();
				        tracker().trackEvent("ChangeCatEvent", "Cat "+cat.id, "Selected",0);
					}
				}else if(resultCode==RESULT_CANCELED){					
					// Cancelling the naming step returns to the cat selector.
					tracker().trackPageView("/root/changeCat");
					showDialog(CatSelectorActivity.class, Popups.CAT_SELECTOR_ACTIVITY);					
				}
				break;
				
			case PURR_NON_STOP:
				if(resultCode==RESULT_OK){
	            	Toast.makeText(this, R.string.pause_toast, Toast.LENGTH_SHORT).show();
		        	// The timer length is reported in whole seconds, for example 90000 ms becomes
		        	// 90.
		        	tracker().trackEvent("TimerEvent", "Set", purrapyApplication.purrNonStopVibration?"On":"Off", purrapyApplication.getNonStopTime()/1000);
					timeButton.setBackgroundResource(R.drawable.non_stop_pause_button);
					purrapyApplication.startNonStopPurr();
				}
				break;
			case PURR_NON_STOP_OFF:
				if(resultCode==RESULT_OK){
		        	tracker().trackEvent("TimerEvent", "Purchase","",0);
					HashMap<String,String> meMap=new HashMap<String,String>();
					meMap.put("title",getResources().getString(R.string.upgrade_from_timer));
					tracker().trackPageView("/root/upgrade");
					tracker().trackEvent("UpgradeEvent", "fromTimer", "",0);
					showDialog(UpgradeActivity.class, Popups.UPGRADE,meMap);
					beforeUpgrade=Popups.PURR_NON_STOP_OFF;
				}
				break;
			}			
		}
	}

	/**
	 * Runs only once per first visit, because the flag is cleared before the toast.
	 */
	private void checkFirstVisit() {
		if(purrapyApplication.firstVisit){
			purrapyApplication.firstVisit=false;
        	Toast.makeText(this, R.string.start_toast, Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Marks the app as in the background, sends pending analytics and stops the session before
	 * finishing.
	 */
	private void exitApp() {
		purrapyApplication.appInBG=true;
		tracker().trackPageView("/root");
		tracker().dispatch();
		tracker().stopSession();
		finish();
	}
    
    @Override
    public void onLowMemory() {
    	Log.d("LOW","LOW MEMO");
    	super.onLowMemory();
    }

	/**
	 * The renderer is created only once and reused. The surface view is looked up and bound on
	 * each call, and exceptions from setUp are swallowed.
	 */
	private void setUpCatEngine() {
    	Display display = getWindowManager().getDefaultDisplay();
        ////////////////////////////////////
        if(renderer==null)renderer = new OpenGLRenderer();
        view = (GLSurfaceView) findViewById(R.id.surface);
        view.setRenderer(renderer);
        renderer.initPlane(display,getResources(),(PurrapyApplication) this.getApplication());
        try {
        	((PurrapyApplication) this.getApplication()).setUp();
        } catch (Exception e) {
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {    	
    	synchronized(lock){
    		if(!inBG){
    			// Any handled touch marks the application as in the foreground again.
    			if(purrapyApplication.appInBG)purrapyApplication.appInBG=false;
        		int pointerCount = event.getPointerCount();
        		Resources r = getResources();
        		
        		ArrayList<PointerData> pdList=new ArrayList<PointerData>();
        		boolean outOfRange=false;
        		for (int i = 0; i < pointerCount; i++) {
        			// touches inside the top menu bar are ignored
        			int APP_MENU_HEIGHT=Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics()));
        			// Example for the 48 dp bar: at density 1.5 the bar is 72 px, so a pointer at
        			// y=60 sets outOfRange and is not recorded.
        			if((event.getY(i))>=APP_MENU_HEIGHT){
		        		int id = event.getPointerId(i);
		        		PointerData pd = null;
		        		if(pointerData.containsKey(id)){
		        			PointerData _pd = pointerData.get(id);
		        			// Direction codes from the change since this pointer's last record,
		        			// with y growing downward. Diagonals: 8 right-down, 6 left-down, 2
		        			// right-up, 4 left-up. Straight moves: 1 right, 7 down, 5 left, 3 up.
		        			// No movement gives 0. Example: (100,200) to (110,190) gives dx=10,
		        			// dy=-10, so the code is 2.
		        			int vector=0;
		            		float dx=event.getX(i)-_pd.getX();
		            		float dy=event.getY(i)-_pd.getY();
		            		if(dx>0&&dy>0){
		            			vector=8;
		            		}else if(dx<0&&dy>0){
		            			vector=6;
		            		}else if(dx>0&&dy<0){
		            			vector=2;
		            		}else if(dx<0&&dy<0){
		            			vector=4;
		            		}else if(dx>0){
		            			vector=1;
		            		}else if(dy>0){
		            			vector=7;
		            		}else if(dx<0){
		            			vector=5;
		            		}else if(dy<0){
		            			vector=3;
		            		}
		            		// The record sent on carries the direction. The stored copy has 0 and
		            		// only serves as the next reference position.
		            		pd = new PointerData(event.getX(i), event.getY(i), event.getPressure(i), event.getSize(i), vector);
		            		pointerData.put(id, new PointerData(event.getX(i), event.getY(i), event.getPressure(i), event.getSize(i), 0));
		        		}else{
		        			// A pointer seen for the first time has no previous position, so its
		        			// direction is 0.
		        			pd = new PointerData(event.getX(i), event.getY(i), event.getPressure(i), event.getSize(i), 0);
		        			pointerData.put(id, new PointerData(event.getX(i), event.getY(i), event.getPressure(i), event.getSize(i), 0));
		        		}
			    		pdList.add(pd);
	        		}else{
	        			outOfRange=true;
	        		}
	    		}
	    		// When any pointer is inside the bar, only a release is handled, and it skips the
	    		// tap check.
	    		if(!outOfRange){
			        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
	    	            touchStartX = event.getX();
	    	            touchStartY = event.getY();
	    	            lastTouchTime = 0;
	    	            touchDownTime = System.currentTimeMillis();
		                // Example: a session that began at t=10000 survives a press at 11500, but
		                // a press at 12500 starts a new session. touchTime==0 also starts a new
		                // one.
		                if (System.currentTimeMillis() - touchTime  >= TOUCH_REMOVE_PERIOD||touchTime==0) {
			            	Log.d("DISPLACEMENT", "updateTouchTime");
		                    touchTime = System.currentTimeMillis();
		                }
		                multitouchDown(pdList);
		                break;
		            case MotionEvent.ACTION_UP:
	    	            touchStopX = event.getX();
	    	            touchStopY = event.getY();
	    		        removeTouch();
		                break;
		            case MotionEvent.ACTION_MOVE:
		            	// Movement may purr first, then the positions go to the renderer.
		            	checkPurr();
	    		        multitouchDown(pdList);
		                break;
			        }
	    		}else{
			        switch (event.getAction()) {
		            case MotionEvent.ACTION_UP:
		    	        removeTouch(true);
		            	break;
		            default:
		            	break;
			        }
	    		}
        		
        	}
        	
        	return super.onTouchEvent(event);
    	}
    }

	private void removeTouch() {
		removeTouch(false);
	}
    
	@Override
	protected void onPause(){
		Log.d("onPause", String.valueOf(popUp));
		enableDisableView(main_page_layout,false);
		inBG = true;
	    // The purr is reported and the sound completed only if the rotation is unchanged and
	    // non-stop purring is off.
	    int orientation=getWindowManager().getDefaultDisplay().getOrientation();
	    if(orientation==orient&&!purrapyApplication.isPurrNonStop){
	    	trackNonStop();
	    	((PurrapyApplication)getApplication()).getCS().completeSound();
	    }
		super.onPause();
	}
	
	/**
	 * Does nothing unless non-stop purring is running. Otherwise it stops playback, clears the
	 * flag and resets the button.
	 */
	private void stopPurrNonStop() {
		if(purrapyApplication.isPurrNonStop){
			purrapyApplication.stopNonStopPurr();
			purrapyApplication.setPurrNonStop(false);
			timeButton.setBackgroundResource(R.drawable.non_stop_start_button);
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("onResume", String.valueOf(popUp));
		enableDisableView(main_page_layout,true);
		inBG = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Besides the sensor, the billing service is released. The field is nulled so the unbind
		// happens at most once.
		super.onDestroy();
		sensorMgr.unregisterListener(this);
		if (mBillingService != null) {
	        mBillingService.unbind();
	        mBillingService = null;
	    }
	}
	
	/**
	 * Runs on every move event. Example: touchTime=10000 and a move at 11200 gives 1200 >= 1000,
	 * so the purr sound plays and, if unset, the purr start time is recorded.
	 */
	private void checkPurr() {
		long cTime = System.currentTimeMillis();
		Log.d("DISPLACEMENT", "Purr dispacement"+(cTime - touchTime));
		if (cTime - touchTime  >= PURR_TIME) {
			if(purrNonStopTime==0){
	            purrNonStopTime = System.currentTimeMillis();
			}
            playSound(2);
        }
	}
	
	/**
	 * Types used here: 1 is a tap, 2 is purring during movement, 3 is a shake.
	 */
	private void playSound(int type) {
		if(!inBG){
			((PurrapyApplication)getApplication()).getCS().playSound(type);
		}
	}

	private void multitouchDown(ArrayList<PointerData> pdList) {
		renderer.multitouchDown(pdList);
	}

	/**
	 * Stamps the release time for checkRemove. Example: press at (100,300), release at (120,310)
	 * after 400 ms. The larger offset is 20 < 50 and 400 <= 1000, so it is a tap: touchTime resets
	 * to 0 and sound 1 plays.
	 */
	private void removeTouch(boolean out) {
        lastTouchTime = System.currentTimeMillis();
        if(!out){
		    float dx = Math.abs(touchStartX-touchStopX);
		    float dy = Math.abs(touchStartY-touchStopY);
		    float max_d = Math.max(dx, dy);
		    Log.d("DISPLACEMENT",String.valueOf(max_d));
		    if(max_d<TOUCH_MIN_DISPLACEMENT){
			    long delta = System.currentTimeMillis()-(touchDownTime);
			    Log.d("DISPLACEMENT",String.valueOf(delta));
			    if(delta<=PURR_TIME){
					touchTime=0;
				    playSound(1);
			    }
		    }
        }
        // The renderer is told about every release, including one inside the bar.
        renderer.removeTouch();
	}

	/**
	 * Acts once per release: lastTouchTime is zeroed so later calls do nothing. It reports
	 * purring, forgets all pointer positions, and completes the purr sound.
	 */
	public void checkRemove() {
        if (lastTouchTime!=0&&System.currentTimeMillis() - lastTouchTime > TOUCH_REMOVE_PERIOD) {
        	Log.d("DISPLACEMENT", "Remove");
            lastTouchTime=0;
            trackNonStop();
            pointerData.clear();
				((PurrapyApplication)getApplication()).getCS().completePurr();
        }
	}
	
	/**
	 * Example: purring that lasted 7500 ms is reported as 7 seconds, since integer division
	 * truncates.
	 */
	private void trackNonStop() {
		if(this.purrNonStopTime!=0){
			int howLong = (int)((System.currentTimeMillis()-purrNonStopTime)/1000);
			purrNonStopTime = 0;
			tracker().trackEvent("PurrNonStopEvent", "cat_"+purrapyApplication.getSelectedCat().id, "", howLong);
		}
	}
		
	/**
	 * The menu key opens the app menu activity under the lock.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		synchronized(lock){
			openAppMenu();
			return super.onCreateOptionsMenu(menu);
		}
	}
	
	
	public void onSensorChanged(int sensor, float[] values) {	// shake listener
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 100ms.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];

                // Change of x+y+z per millisecond, scaled by 10000. Example: the sum changes by 25
                // over 110 ms, giving about 2273, which is over 2000, so the shake sound plays.
                // With lastUpdate at 0, the first gap is huge and the speed is near zero.
                float speed = Math.abs(x+y+z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    // shake detected
            	    playSound(3);
                }
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

	/**
	 * Required by SensorListener. Accuracy changes are ignored.
	 */
	public void onAccuracyChanged(int arg0, int arg1) {
		
	}

	
	/** A {@link PurchaseObserver} that receives in-app billing callbacks
     * and updates the application state.
     */
    private class AppPurchaseObserver extends PurchaseObserver {
        public AppPurchaseObserver(Handler handler) {
            super(PurrapyActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        }
        
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                long purchaseTime, String developerPayload) {
        	
        	// Only PURCHASED unlocks content. Any state then runs checkForAvailable, so a locked
        	// cat reverts unless it was unlocked.
        	switch (purchaseState) {
			case PURCHASED:
				onPurchase(itemId);
				break;
        	default:
        		Log.i("Billing","Something else");
			}
        	
	        checkForAvailable();
        }
        
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // A failed purchase request reverts a locked trial cat.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
	        	checkForAvailable();
            }        	
        }
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // A successful restore only marks the restore as done. Restored items themselves
            // arrive through onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                purrapyApplication.setRestored();
            }
        }
    }

    /**
     * Maps product ids to the full upgrade or to cats 3 to 6. Unknown ids change nothing, but the
     * csactivity handler is still sent an empty message whenever it is present.
     */
    public void onPurchase(String product_id) {
    	Log.d("onPurchase",product_id);
        if (product_id.equals(Constants.PRODUCT_FULL_UPGRADE)) {
        	purrapyApplication.setFullVersion(true);
        }else if (product_id.equals(Constants.PRODUCT_CAT3)) {
        	purrapyApplication.savePurchasedCat(3,true);
        }else if (product_id.equals(Constants.PRODUCT_CAT4)) {
        	purrapyApplication.savePurchasedCat(4,true);
        }else if (product_id.equals(Constants.PRODUCT_CAT5)) {
        	purrapyApplication.savePurchasedCat(5,true);
        }else if (product_id.equals(Constants.PRODUCT_CAT6)) {
        	purrapyApplication.savePurchasedCat(6,true);
        }
        if(purrapyApplication.csactivity!=null){
        	Message msg=new Message();
        	purrapyApplication.csactivity.handler.sendMessage(msg);
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	synchronized(lock){
            boolean onKeyDownResult;
            // Back with a locked cat on the free version reverts the cat and reopens the selector.
            // Returning false without calling super means the default back handling does not run
            // from here.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	Cat curCat = purrapyApplication.getSelectedCat();
            	if(curCat.isNotAvailable()&&!purrapyApplication.fullVersion){
    				checkForAvailable();
    				tracker().trackPageView("/root/changeCat");
    				showDialog(CatSelectorActivity.class, Popups.CAT_SELECTOR_ACTIVITY);
            		onKeyDownResult=false;
            	}else{
            		onKeyDownResult=super.onKeyDown(keyCode, event);
            	}
            }else{
            	onKeyDownResult=super.onKeyDown(keyCode, event);
            }
            return onKeyDownResult;            
    	}
    }
    
	// Turns non-stop purring off and resets the timer button
    public final Handler handler = new Handler() {
        // The message content is ignored. The handler runs on the thread that created the
        // activity, so it can touch timeButton.
        @Override
        public void handleMessage(Message msg) {
			purrapyApplication.setPurrNonStop(false);
			timeButton.setBackgroundResource(R.drawable.non_stop_start_button);
    	}
    };

	
}
