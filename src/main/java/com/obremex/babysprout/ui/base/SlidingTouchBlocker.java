/*
 * Lets the sliding layout decide for each content view: when touchable is true, each touch is
 * consumed here before the view's own handling.
 */
package com.obremex.babysprout.ui.base;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SlidingTouchBlocker implements View.OnTouchListener {
	
	final SlidingPanelLayout owner;
	
	SlidingTouchBlocker(SlidingPanelLayout owner) {
		this.owner = owner;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return owner.touchable;
	}
}
