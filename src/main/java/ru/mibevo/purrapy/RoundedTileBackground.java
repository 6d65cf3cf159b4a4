/*
 * Gives a LinearLayout a background made from the ab drawable, passed through
 * ImageProccessor.getRoundedCornersImage with a target width and corner radius chosen once during
 * construction. The two-argument constructor reads the dialogMode attribute and then calls drawBg,
 * which sizes the bitmap from the current display width.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.widget.LinearLayout;

public class RoundedTileBackground extends LinearLayout {
	public RoundedTileBackground(Context context) {
        this(context, null);
    }
	
	private Display display;
	private boolean dialogMode;
	public RoundedTileBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Casts the context to Activity, so the view must be created or inflated with an Activity
		// context; any other context throws ClassCastException here.
		display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
		
	    TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.RoundedTileBackground);
	    // When dialogMode is absent, the view uses full width and no rounding.
	    dialogMode = a.getBoolean(R.styleable.RoundedTileBackground_dialogMode, false);
	    a.recycle();
		drawBg();
	}
	
	private void drawBg() {
		int w = display.getWidth();
        //We will apply rounded corners only in Dialog Mode    
        int radius = 0;
        if (dialogMode) {
        	// Dialog mode subtracts the popup padding from both sides, converted from dp to
        	// pixels. For example, at density 2.0 a padding of 8 dp would remove 32 pixels, and
        	// the 10 dp radius becomes 20 pixels.
        	w -= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.POPUP_HORIZONTAL_PADDING*2, 
    				getResources().getDisplayMetrics());
        	radius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }
		Bitmap b = ImageProccessor.getRoundedCornersImage(BitmapFactory.decodeResource(getResources(), R.drawable.ab), radius, w);		
		BitmapDrawable bd = new BitmapDrawable(b);
		this.setBackgroundDrawable(bd);
	}

}
