// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

import android.graphics.Color;

/** Y label settings. */
public class p {

	private m formatter;
	private int textColor = Color.BLACK;
	private float textSize = 10f;
	private int count = 6;

	public void a(m formatter) {
		this.formatter = formatter;
	}

	/** Sets the text colour. */
	public void a(int color) {
		textColor = color;
	}

	/** Sets the text size in dp. */
	public void a(float size) {
		textSize = size;
	}

	/** Sets how many labels to draw. */
	public void b(int count) {
		this.count = count;
	}

	/** Formats a value with the formatter, or plainly without one. */
	public String f(float value) {
		return formatter != null ? formatter.a(value) : String.valueOf(value);
	}

	public int c() {
		return textColor;
	}

	public float d() {
		return textSize;
	}

	public int e() {
		return count;
	}
}
