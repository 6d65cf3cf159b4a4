/*
 * Loads a typeface from the app's assets under "fonts/" and sets it on the given outlined or plain
 * text view; the object holds no state, so constructing it is the whole effect.
 */
package ru.mibevo.purrapy.customfontface;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import ru.mibevo.purrapy.outlinedtextview.OTextView;

public final class CutomFontFace {

	public CutomFontFace(AssetManager assets, String font_face, OTextView resource) {

		Typeface font = Typeface.createFromAsset(assets,   "fonts/" + font_face);

		resource.setTypeface(font);
	
	}
	
	public CutomFontFace(AssetManager assets, String font_face, TextView resource) {

		Typeface font = Typeface.createFromAsset(assets,   "fonts/" + font_face);

		resource.setTypeface(font);
	
	}

}
