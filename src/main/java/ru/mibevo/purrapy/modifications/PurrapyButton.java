/*
 * A Button subclass with no behaviour of its own. The shorter constructors chain to the
 * three-argument one with the platform's buttonStyle, so it inflates and looks like a plain
 * Button.
 */
package ru.mibevo.purrapy.modifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button class, named by the layouts.
 */
public class PurrapyButton extends Button {

	public PurrapyButton(Context context) {
		this(context, null);
	}

	public PurrapyButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public PurrapyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
