/*
 * An ImageView that never calls super.draw, so instead of its own image it fills the canvas clip
 * area with the left_vertical drawable, repeated upward from the clip bottom. The three
 * constructors chain into the last, which keeps the Context so draw can load that resource.
 */
package ru.mibevo.purrapy.modifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.mibevo.purrapy.R;

public class RepeatLine extends ImageView {
    private Context context;
    
    public RepeatLine(Context context) {
        this(context, null);
    }

    public RepeatLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    @Override
    public void draw(Canvas canvas) {    	
    	Bitmap bgTile = BitmapFactory.decodeResource(context.getResources(), R.drawable.left_vertical);

    	int y = 0;
    	
    	int bgTileHeight = bgTile.getHeight();
    	int bgTileWidth = bgTile.getWidth();
    	
    	Rect rect = canvas.getClipBounds();

    	int startY = rect.bottom;
    	int stopY = rect.top;
    	
    	// Tile the bitmap upwards from the bottom of the clip area
    	for (y = startY; y > stopY; y = y - bgTileHeight) {
        	// Each tile spans from y minus the tile height up to y, at its natural width from x 0.
        	// A clip from 0 to 250 with a tile of 100 gives tiles at 150–250, 50–150 and -50–50.
        	canvas.drawBitmap(bgTile, null, new Rect(0, y - bgTileHeight, bgTileWidth, y), null);
    	}
    }
}
