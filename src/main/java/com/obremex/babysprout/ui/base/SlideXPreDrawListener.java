package com.obremex.babysprout.ui.base;

import android.view.ViewTreeObserver;

/**
 * Applies the pending X fraction once the layout is about to be drawn.
 */
class SlideXPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final SlidingLinearLayout layout;
	
	SlideXPreDrawListener(SlidingLinearLayout layout) {
		this.layout = layout;
	}
	
	@Override
	public boolean onPreDraw() {
		// Removes layout.preDrawListener, so this runs once, then applies the stored fraction.
		// Returning true lets the draw proceed.
		layout.getViewTreeObserver().removeOnPreDrawListener(layout.preDrawListener);
		layout.setXFraction(layout.xFraction);
		return true;
	}
}
