package ru.mibevo.purrapy.modifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.mibevo.purrapy.R;

/**
 * Replaces ImageView drawing with one row of the bottom1 tile at y = 0, filled from both edges
 * toward the middle.
 */
public class RepeatLineBottom extends ImageView {
    private Context context;
    
    public RepeatLineBottom(Context context) {
        this(context, null);
    }

    public RepeatLineBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatLineBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    @Override
    public void draw(Canvas canvas) {    	
    	Bitmap bgTile = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom1);

    	int x = 0;
    	int y = 0;
    	
    	int bgTileHeight = bgTile.getHeight();
    	int bgTileWidth = bgTile.getWidth();
    	
    	Rect rect = canvas.getClipBounds();
    	int stopX = 0;
    	
    	// Both halves use the clip width, while x positions count from 0. A width of 100 and a
    	// tile of 30 give left tiles at x 0 and 30 and right tiles at x 70 and 40.
    	int halfWidth = rect.width() / 2;
    	
    	// Tile from the left edge towards the middle
    	for (x = stopX; x < halfWidth; x = x + bgTileWidth) {
        	canvas.drawBitmap(bgTile, null, new Rect(x, y, x + bgTileWidth, y + bgTileHeight), null);
    	}
    	
    	// Tile from the right edge towards the middle
    	for (x = rect.width() - stopX - bgTileWidth; x + bgTileWidth > halfWidth; x = x - bgTileWidth) {
    		// Right tiles start flush with the right edge and stop once a tile would end at or
    		// left of the middle.
    		canvas.drawBitmap(bgTile, null, new Rect(x, y, x + bgTileWidth, y + bgTileHeight), null);    		
    	}
    }
}
