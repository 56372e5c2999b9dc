// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** A marker view that shows the touched point; it inflates the given layout into itself. */
public abstract class i extends RelativeLayout {

	public i(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	/** Refreshes the content for the given point. */
	public abstract void a(com.github.mikephil.charting.a.l entry, int dataSetIndex);

	/** Sets where the arrow points; does nothing here. */
	public void setArrowPosition(int position) {
	}
}
