/*
 * Runs an upgrade dialog that offers a single cat purchase, a full upgrade, or a free cat in
 * exchange for posting to a social wall. Purchase taps buy nothing here; they return RESULT_OK
 * with a product_id and pay_type for the calling activity to handle. The post option launches a VK
 * login on Russian-language devices, or the FacebookPost activity otherwise. onActivityResult then
 * posts to the VK wall when needed, marks the cat purchased and records a posted flag that hides
 * the post option on later visits. Touches outside the window close it.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.vk.android.VK;
import com.vk.android.VKAuth;
import com.vk.android.VKLoginActivity;
import com.vk.android.VKParams;

import java.util.Locale;

import ru.mibevo.purrapy.customfontface.CutomFontFace;
import ru.mibevo.purrapy.tracker.Tracker;

public class UpgradeActivity extends Activity{
	
	private static final int VK_APP_ID = 3002060;
	private static final int VK_REQUEST_CODE = 666;
	
	private LinearLayout buyContent1;
	private LinearLayout stroke;
	private Cat cat;
	private RadioButton radioMobile;
	private RadioButton radioPlayStore;
	private PurrapyApplication purrapyApplication;
	private RelativeLayout rl;
	private SharedPreferences mPrefs;
	

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
		// FLAG_WATCH_OUTSIDE_TOUCH makes the system send an ACTION_OUTSIDE event to onTouchEvent,
		// which finishes the activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
                 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.upgrade);
		
		rl = (RelativeLayout)findViewById(R.id.bg);
		
		purrapyApplication = (PurrapyApplication) getApplication();
		// getPreferences is private to this activity, so the posted flag is shared only between
		// launches of UpgradeActivity.
		mPrefs = getPreferences(MODE_PRIVATE);
		Boolean posted = mPrefs.getBoolean("posted", false);
		
		LinearLayout buyContent = (LinearLayout)findViewById(R.id.buyContent);
		buyContent1 = (LinearLayout)findViewById(R.id.buyContent_1);
		stroke = (LinearLayout) findViewById(R.id.stroke);
		// After a post has succeeded, the post option and the stroke layout stay hidden.
		if (posted) {
			hideButton();
		}
		
		LinearLayout buyFull = (LinearLayout)findViewById(R.id.buyFull);
		TextView upgrade_title = (TextView)findViewById(R.id.upgrade_title);
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.payGroup);
		// The payment group is always hidden, so getPayType depends only on the radio buttons'
		// checked states as they come from the layout.
		rg.setVisibility(View.GONE);
		
		radioMobile = (RadioButton)findViewById(R.id.radioMobile);
		radioPlayStore = (RadioButton)findViewById(R.id.radioPlayStore);
		
		//set custom fonts for text fields
		TextView catUpgrade = (TextView)findViewById(R.id.cat_upgrade);
		TextView catUpgradeInfo = (TextView)findViewById(R.id.cat_upgrade_info);
		ImageView catUpgradePhoto = (ImageView)findViewById(R.id.cat_upgrade_photo);
		
        TextView catUpgrade1 = (TextView)findViewById(R.id.cat_upgrade_1);
		TextView catUpgradeInfo1 = (TextView)findViewById(R.id.cat_upgrade_info_1);
		ImageView catUpgradePhoto1 = (ImageView)findViewById(R.id.cat_upgrade_photo_1);
		
		TextView fullUpgrade = (TextView)findViewById(R.id.full_upgrade);
		TextView fullUpgradeInfo = (TextView)findViewById(R.id.full_upgrade_info);
		
		new CutomFontFace(this.getAssets(), "HELVETICANEUEBOLD.TTF", catUpgrade);
		new CutomFontFace(this.getAssets(), "HELVETICANEUEBOLD.TTF", catUpgrade1);
		new CutomFontFace(this.getAssets(), "HELVETICANEUEBOLD.TTF", fullUpgrade);
		new CutomFontFace(this.getAssets(), "HELVETICANEUE.TTF", catUpgradeInfo);
		new CutomFontFace(this.getAssets(), "HELVETICANEUE.TTF", catUpgradeInfo1);
		new CutomFontFace(this.getAssets(), "HELVETICANEUE.TTF", fullUpgradeInfo);
		
		
		// The cat comes from the cat_id extra when it is given, otherwise from getPaidCat. A
		// paid-cat value of -1 or below hides both cat offers, so with no cat every view whose
		// listener reads cat is gone and cannot be clicked.
		if (getIntent().hasExtra("cat_id")) {
		    Bundle b = getIntent().getExtras();
		    int catId = b.getInt("cat_id");
			cat = purrapyApplication.getCatById(catId);
			catUpgradePhoto.setImageResource(cat.drawable);
			catUpgradePhoto1.setImageResource(cat.drawable);
		}
		else {
			int pc = purrapyApplication.getPaidCat();
			if (pc>-1) {
				cat = purrapyApplication.getCatById(pc);
				catUpgradePhoto.setImageResource(cat.drawable);
				catUpgradePhoto1.setImageResource(cat.drawable);
			}
			else {
				buyContent.setVisibility(View.GONE);
				buyContent1.setVisibility(View.GONE);
			}
		}
		
		if (getIntent().hasExtra("title")) {
			Bundle b = getIntent().getExtras();
			upgrade_title.setText(b.getString("title"));
		}
		
		
		
		
		buyContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker().trackEvent("UpgradeEvent", "Cat", cat.id+"", 0);
				Intent data = new Intent();
				// Product ids are cat_0 followed by the id, with no padding logic: cat 3 gives
				// cat_03, and cat 12 gives cat_012.
				data.putExtra("product_id", "cat_0" + cat.id);
				data.putExtra("pay_type", getPayType());
				
				setResult(Activity.RESULT_OK, data);
				finish();							
			}
		});
		
		buyFull.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker().trackEvent("UpgradeEvent", "Full", "", 0);
				Intent data = new Intent();
				data.putExtra("product_id", Constants.PRODUCT_FULL_UPGRADE);
				data.putExtra("pay_type", getPayType());
				
				setResult(Activity.RESULT_OK, data);
				finish();							
			}
		});
		
		buyContent1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The background is hidden and the button disabled while the post flow runs, which
				// stops a second launch. onActivityResult shows the background again, and it
				// re-enables the button only on failure.
				rl.setVisibility(View.GONE);
				buyContent1.setEnabled(false);
				// Language code ru selects the VK login with wall scope, and any other locale goes
				// to FacebookPost. Each uses its own request code so onActivityResult can tell
				// them apart.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
					Intent intent = new Intent(UpgradeActivity.this, VKLoginActivity.class);
					intent.putExtra("app_id", VK_APP_ID);
					intent.putExtra("scope", "wall");
					
					startActivityForResult(intent, VK_REQUEST_CODE);
				} else {
					Intent intent = new Intent(UpgradeActivity.this, FacebookPost.class);
					
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
		
		
		
	}
	private void showToast(String message) {
    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
	
	private final int REQUEST_CODE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		// Restored for every result, including request codes the switch below does not handle.
		rl.setVisibility(View.VISIBLE);
		switch(requestCode)
		{
		case REQUEST_CODE:
			if(resultCode == RESULT_OK)
			{
				showToast(getResources().getString(R.string.face_good));
				tracker().trackEvent("FacebookPostEvent", "Post", "", 0);
				openPostCat(); 
			}
			else
			{
				showToast(getResources().getString(R.string.face_bad));
				buyContent1.setEnabled(true);
			}
			break;
		case VK_REQUEST_CODE:
			if(resultCode == RESULT_OK) {
				// Creates the VK client from the token and user id that the login left in VKAuth,
				// then builds a wall.post call whose owner is that same user.
				new VK(VKAuth.token, VKAuth.user_id); 
				VKParams params = new VKParams("wall.post"); 
				params.put("message", getString(R.string.face_message)); 
				String attachment;
				// Each post picks one of two attachment strings with equal chance.
				if (Math.random() < 0.5) {
					attachment = 
					         "photo115920724_284449392," 
					          + "photo115920724_284449992,"
					          + "photo115920724_284449997," 
					          + "photo115920724_284449383," 
					          +"http://market.android.com/details?id=ru.mibevo.purrapy&referrer=utm_source%3DVK%26utm_medium%3DPost%26utm_campaign%3DFreePurrapyCat ";
				} else {
					attachment =      "video115920724_162864837,"
							            +"https://play.google.com/store/apps/details?id=ru.mibevo.purrapy&referrer=utm_source%3DVK%26utm_medium%3DVideo%26utm_campaign%3DFreePurrapyCat";
				}
				
				params.put("attachments", attachment); 
				params.put("owner_id", VKAuth.user_id); 
				// The return value of VK.call is not read; the success toast and the free cat
				// follow whenever the call returns without throwing.
				VK.call(params); 
				
				showToast(getResources().getString(R.string.face_good));
				tracker().trackEvent("VKPostEvent", "Post", "", 0);
				openPostCat();
			}
			else {
				showToast(getResources().getString(R.string.face_bad));
				buyContent1.setEnabled(true);
			}
		}
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Commits the posted flag first, so the option is hidden on the next launch. It then unlocks
	 * the cat through savePurchasedCat and finishes without setting a result, which leaves
	 * RESULT_CANCELED for the caller.
	 */
	private void openPostCat() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("posted", true);
		editor.commit();
		
		purrapyApplication.savePurchasedCat(cat.id, true);
		
		finish();
		
	}
	
	/**
	 * Returns the PayType ordinal of the checked radio button, checking PLAY_STORE first, or 0
	 * when neither is checked. The caller receives it as the pay_type int, so the order of the
	 * enum decides the values.
	 */
	private int getPayType() {
	    int res = 0;
	    if (radioPlayStore.isChecked())
	    	res = Constants.PayType.PLAY_STORE.ordinal();
	    else if (radioMobile.isChecked())
	    	res = Constants.PayType.MOBILE.ordinal();
		
		return res;
	}
	
	
	private void hideButton() {
		buyContent1.setVisibility(View.GONE);
		stroke.setVisibility(View.GONE);
	}
	
	private GoogleAnalyticsTracker tracker() {
		return Tracker.track();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_OUTSIDE, which arrives because of the window flags set in onCreate, closes
		// the dialog; returning false leaves every touch unconsumed.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            // close when touched outside the dialog
            System.out.println("TOuch outside the dialog ******************** ");
            finish();
        }
        return false;
	}
	
}
