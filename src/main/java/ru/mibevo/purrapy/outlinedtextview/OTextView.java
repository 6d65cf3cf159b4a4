package ru.mibevo.purrapy.outlinedtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.mibevo.purrapy.R;

/**
 * A TextView that draws its text itself: a stroked outline pass, then the filled text on top, both
 * at the top-left of the padding. Colors, stroke width and shadow come from R.styleable.OTextView.
 */
public class OTextView  extends TextView {
    private String        mText;                          // Text to draw
    private Paint         mTextPaint;                     // Text paint
    private Paint         mTextPaintOutline;              // Outline of text paint
    private int           mAscent;                        // Measurement height of the text
    private float         fontSize = 0;
    private int           outline = 0;
    private boolean       gradientMode = false;
    private int           textColor;
    private int           outlineColor;
    private int           outlineColor_up;
    private int           outlineColor_down;
    private int           shadow_radius;
    private int           shadow_dx;
    private int           shadow_dy;
    private int           shadow_color;
    private Typeface      typeFace;

    
    public OTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OTextView);

        // The 16 default is used as a raw pixel size.
        fontSize = a.getDimension(R.styleable.OTextView_size, 16);
        outline = a.getInt(R.styleable.OTextView_outline, 0);
    	// Padding grows with the stroke so the stroke is not cut off; outline 4 gives 6 left and
    	// right, 2 top and 7 bottom.
    	setPadding(2 + outline, outline / 2, 2 + outline, outline / 2 + 5);
    	gradientMode = a.getBoolean(R.styleable.OTextView_gradient, false);    
    	textColor = a.getColor(R.styleable.OTextView_color, Color.BLACK);    
    	outlineColor = a.getColor(R.styleable.OTextView_outlineColor, Color.WHITE);    
    	outlineColor_up = a.getColor(R.styleable.OTextView_outlineColor_up, Color.WHITE);    
    	outlineColor_down = a.getColor(R.styleable.OTextView_outlineColor_down, Color.WHITE);   
    	shadow_radius = a.getInt(R.styleable.OTextView_shadow_radius, 0);
    	shadow_dx = a.getInt(R.styleable.OTextView_shadow_dx, 0);
    	shadow_dy = a.getInt(R.styleable.OTextView_shadow_dy, 0);	
    	shadow_color = a.getColor(R.styleable.OTextView_shadow_color, Color.TRANSPARENT);    	
    	a.recycle();
        // updateView creates both paints, so it must run before initTextViewOutline uses them.
        updateView();
        initTextViewOutline();
    }  
      
    @Override 
    public void setText(CharSequence src, BufferType bt) {
      // TextView's constructor may call this before this class's constructor body runs. mText has
      // no initializer, so the value set then is kept.
      mText = src.toString();
      super.setText(src, bt);
    }  
     
    @Override
    public void setTypeface(Typeface tf) {
    	// May be reached from TextView's constructor. updateView creates the paints lazily for
    	// that case, and the constructor's own call later applies the real size and stroke.
    	typeFace = tf;
    	updateView();
    	super.setTypeface(tf);
    }
         
    /**
     * Copies the current size, typeface and stroke width into both paints; it may run more than
     * once.
     */
    private void updateView(){
    	if(mTextPaint == null)
    		mTextPaint = new Paint();
    	if(mTextPaintOutline == null)
    		mTextPaintOutline = new Paint();  	
    	mTextPaint.setTextSize(fontSize);
    	mTextPaintOutline.setTextSize(fontSize);
    	mTextPaint.setTypeface(typeFace);
    	mTextPaintOutline.setTypeface(typeFace);
    	mTextPaintOutline.setStrokeWidth(outline);
    }
      
    private void initTextViewOutline() {
      mTextPaint.setAntiAlias(true);
      mTextPaint.setStyle(Paint.Style.FILL);
      // The shadow is set only on the fill paint, so the outline is drawn without one.
      mTextPaint.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
      mTextPaintOutline.setAntiAlias(true);
      mTextPaintOutline.setStyle(Paint.Style.STROKE);
    }  
     
    @Override 
    protected void onDraw(Canvas canvas) {        
      // Runs every frame because the gradient spans getHeight(), which is only known after layout.
      colorize();
      // Draw outline using recently calculated mAscent (value is changed in onMeasure method)
      canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaintOutline);
      // Draw text using recently calculated mAscent (value is changed in onMeasure method)
      canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaint);
    }  
  
    private void colorize() {
    	mTextPaint.setColor(textColor);    	
    	// Gradient mode replaces the outline's solid color with a vertical blend from
    	// outlineColor_up at the top to outlineColor_down at the bottom.
    	if (gradientMode)
    		mTextPaintOutline.setShader(new LinearGradient(0, 0, 0, getHeight(),
    				outlineColor_up, outlineColor_down, Shader.TileMode.MIRROR));
    	else
    		mTextPaintOutline.setColor(outlineColor);
    }
              
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // TextView's own onMeasure runs first, and the size worked out here then replaces its
      // result. measureHeight also refreshes mAscent for onDraw.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Setting dimensions
      setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }  
   
    private int measureWidth(int measureSpec) {
      int result = 0;
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
        
      if (specMode == MeasureSpec.EXACTLY) {
          // We were told how big to be
          result = specSize;
      }
      else {
        // Measure the text
        result = (int)mTextPaintOutline.measureText(mText) + getPaddingLeft() + getPaddingRight();
        // measureText uses the outline paint, whose size matches the fill paint.
        if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by measureSpec
            result = Math.min(result, specSize);
        }
      }
      return result;
    }  
   
    private int measureHeight(int measureSpec) {
      int result = 0;
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);

      // Ascent is truncated toward zero: -14.8 becomes -14, which puts the baseline 14 px below
      // the top padding.
      mAscent = (int)mTextPaintOutline.ascent();
      if (specMode == MeasureSpec.EXACTLY) {
        // We were told how big to be
        result = specSize;
      }
      else {
        // Measure the text (beware: ascent is a negative number)
        result = (int)(-mAscent + mTextPaintOutline.descent()) + getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by measureSpec
            result = Math.min(result, specSize);
        }
      }
      return result;
    }
}
