// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;

/** A data set with a highlight colour. */
public abstract class f<T extends l> extends k<T> {

	private int highlightColor = Color.rgb(255, 187, 115);

	public f(ArrayList<T> values, String label) {
		super(values, label);
	}

	/** Sets the highlight colour. */
	public void e(int color) {
		// Only stores the colour, and nothing in this stub reads it; in the chart library,
		// highlighted values are drawn in this colour.
		highlightColor = color;
	}
}
