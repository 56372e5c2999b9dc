// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

import android.graphics.Color;

/** X label settings. */
public class n {

	private o position = o.BOTTOM;
	private int textColor = Color.BLACK;
	private float textSize = 10f;

	public void a(o position) {
		this.position = position;
	}

	/** Sets the text colour. */
	public void a(int color) {
		textColor = color;
	}

	/** Sets the text size in dp. */
	public void a(float size) {
		textSize = size;
	}

	public int c() {
		return textColor;
	}

	public float d() {
		return textSize;
	}
}
