/*
 * A RelativeLayout that inflates the rounded_border layout into itself and keeps sizes in step on
 * every measure pass. It sets the width of the view two levels above rborder to the screen width
 * minus twice POPUP_HORIZONTAL_PADDING, and sets rborder's height to that view's height. The
 * context must be an Activity, because the display and the inflater are taken from it.
 */
package ru.mibevo.purrapy;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RoundedBorderView extends RelativeLayout{
	private RelativeLayout rborder;
	private Display display;
	public RoundedBorderView(Context context){
        // The shorter constructors chain to the three-argument one, so the setup always runs.
        this(context,null);
    }
    public RoundedBorderView(Context context, AttributeSet attrs){
        this(context, attrs,0); 
    }
    public RoundedBorderView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        // The cast fails if the view is created with a context that is not an Activity.
        display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        LayoutInflater mInflater = ((Activity)this.getContext()).getLayoutInflater();
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById can reach rborder.
        mInflater.inflate(R.layout.rounded_border, this, true);

        setUpViews();
        drawLines();
    }
    private void setUpViews(){
       rborder = (RelativeLayout)findViewById(R.id.rborder);
    }

    @Override 
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
    }
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // Sizes are adjusted before super.onMeasure so that the new layout params count in this
         // measure pass.
         checkSize();
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    // Stretches the popup to the screen width minus padding and matches the border height to it
    private void checkSize(){
    	View parentView = (View)rborder.getParent().getParent();
    	// getHeight gives the last laid-out height, which is 0 before the first layout, so rborder
    	// starts at height 0.
    	int ph = parentView.getHeight();
    		ViewGroup.LayoutParams params = parentView.getLayoutParams(); 
    		// The dip padding is turned into pixels. For example, a padding of 10 dip at density
    		// 1.5 becomes 15 px, so a 480 px screen gives a width of 480 - 30 = 450 px.
    		params.width = display.getWidth() - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	    			Constants.POPUP_HORIZONTAL_PADDING * 2, getResources().getDisplayMetrics());
    		parentView.setLayoutParams(params);
    		params = rborder.getLayoutParams();
    		params.height = ph;
    		rborder.setLayoutParams(params);
    }
    
    private void drawLines(){
    }
}
