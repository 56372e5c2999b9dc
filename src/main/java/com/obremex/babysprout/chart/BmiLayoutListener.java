/*
 * Waits for the first layout pass, when lower_bg has a real width, and derives BmiGadget's
 * widthScale from it. It then refreshes the gadget and removes itself, so it runs only once.
 */
package com.obremex.babysprout.chart;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obremex.babysprout.R;

class BmiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final BmiGadget owner;
	private final View view;

	BmiLayoutListener(BmiGadget owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		Log.d("ChartListFragment", "BMI onGlobalLayout");
		owner.widthScale = view.findViewById(R.id.lower_bg).getWidth() * 10;

		owner.refresh(view);

		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
