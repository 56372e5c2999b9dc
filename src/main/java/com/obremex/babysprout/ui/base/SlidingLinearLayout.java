/*
 * Turns a fraction of the view's own size into a translation. Each setter stores its fraction
 * first. If the view has no size yet, the setter registers a pre-draw listener instead of
 * translating, so the getters return the stored value whether or not it has been applied.
 */
package com.obremex.babysprout.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * A LinearLayout that the fragment slide animators move by a fraction of its own width
 * (xFraction) or height (yFraction). Before the first layout the fraction is applied on pre-draw.
 */
public class SlidingLinearLayout extends LinearLayout {
	float xFraction = 0;
	float yFraction = 0;
	/**
	 * Both axes share this one field, so while it holds a listener neither setter registers
	 * another.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public SlidingLinearLayout(Context context) {
		super(context);
	}

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXFraction(float fraction) {
		xFraction = fraction;
		if (getWidth() == 0) {
			if (preDrawListener == null) {
				preDrawListener = new SlideXPreDrawListener(this);
				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
			return;
		}
		preDrawListener = null;
		// Example: a width of 400 and a fraction of -0.5 give a translationX of -200.
		setTranslationX(getWidth() * fraction);
	}

	public void setYFraction(float fraction) {
		yFraction = fraction;
		if (getHeight() == 0) {
			if (preDrawListener == null) {
				preDrawListener = new SlideYPreDrawListener(this);
				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
			return;
		}
		preDrawListener = null;
		setTranslationY(getHeight() * fraction);
	}

	public float getXFraction() {
		return xFraction;
	}

	public float getYFraction() {
		return yFraction;
	}
}
