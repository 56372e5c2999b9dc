package com.obremex.babysprout;

/**
 * Attribute arrays for the app's own views, read with obtainStyledAttributes by index.
 */
public final class StyleIds {
	/** BorderTextView: 0 drawStroke, 1 drawFill, 2 boldValue, 3 showShadow, 4 underlineValue */
	public static final int[] BorderTextView = { R.attr.drawStroke, R.attr.drawFill, R.attr.boldValue,
			R.attr.showShadow, R.attr.underlineValue };
}
