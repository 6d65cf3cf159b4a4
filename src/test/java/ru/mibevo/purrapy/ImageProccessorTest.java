/*
 * Checks getRoundedCornersImage with a 3×20 tile whose pixels all differ in colour. With radius 0,
 * every pixel of the 30-wide result equals tile column x % 3; with radius 8, the four corners turn
 * transparent while inner pixels keep the tile.
 */
package ru.mibevo.purrapy;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProccessorTest {

	@Test
	public void tileRepeatedAcrossWidthWithRoundedCorners() {
		Bitmap tile = Bitmap.createBitmap(3, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 3; x++)
			for (int y = 0; y < 20; y++)
				tile.setPixel(x, y, Color.rgb(80 * x, 10 * y, 200));
		Bitmap square = ImageProccessor.getRoundedCornersImage(tile, 0, 30);
		assertEquals(30, square.getWidth());
		assertEquals(20, square.getHeight());
		for (int x = 0; x < 30; x++)
			for (int y = 0; y < 20; y++)
				assertEquals(tile.getPixel(x % 3, y), square.getPixel(x, y));
		Bitmap round = ImageProccessor.getRoundedCornersImage(tile, 8, 30);
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(0, Color.alpha(round.getPixel(29, 0)));
		assertEquals(0, Color.alpha(round.getPixel(0, 19)));
		assertEquals(0, Color.alpha(round.getPixel(29, 19)));
		// 16 % 3 = 1, so a middle pixel shows tile column 1 at the same row.
		assertEquals(tile.getPixel(1, 10), round.getPixel(16, 10));
		// On the top edge, x = 15 lies well past the radius-8 corner, so it stays opaque and shows
		// column 15 % 3 = 0.
		assertEquals(tile.getPixel(0, 0), round.getPixel(15, 0));
	}
}
