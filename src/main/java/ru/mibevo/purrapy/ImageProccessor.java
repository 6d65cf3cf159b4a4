package ru.mibevo.purrapy;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageProccessor {

	/**
	 * A transparent bitmap width wide and as high as the tile, filled with the tile repeated
	 * across it, its corners rounded by radius (0 gives square corners).
	 */
	public static Bitmap getRoundedCornersImage(Bitmap tile, int radius, int width) {
		int height = tile.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		
		return output;
	}
}
