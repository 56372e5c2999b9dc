package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;

public abstract class o<T extends l> extends f<T> {
	/**
	 * color for drawing fill color
	 */
	private int f = Color.rgb(140, 234, 255);
	/**
	 * transparency used for filling line surface
	 */
	private int g = 85;

	/**
	 * line width of the chart
	 */
	private float h = 1f;

	/**
	 * if true, filled drawing is enabled
	 */
	private boolean i = false;

	public o(ArrayList<T> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Sets the line width, default 1f.
	 * Values below 0.2 become 0.5, values above 10 become 10.
	 * @param width
	 */
	public void b(float width) {
		// For example, 0.1 becomes 0.5 and 12 becomes 10.
		if (width < 0.2f)
			width = 0.5f;
		if (width > 10f)
			width = 10f;

		// The clamped width is passed through l.a before it is stored, so u() returns the
		// converted value.
		h = com.github.mikephil.charting.e.l.a(width);
	}

	/**
	 * returns the fill color
	 *
	 * @return
	 */
	public int s() {
		return f;
	}
	
	public int t() {
		return g;
	}

	public float u() {
		return h;
	}

	public boolean v() {
		return i;
	}
}
