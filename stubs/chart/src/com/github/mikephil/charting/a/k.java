// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.a;

import android.graphics.Color;

import java.util.ArrayList;

/** A data set: a list of points with a label and a line colour. */
public abstract class k<T extends l> {

	private final ArrayList<T> values;
	private final String label;
	/**
	 * Starts as black in this stub, unlike the chart library, whose data sets keep a colour list
	 * that starts with a light blue.
	 */
	private int lineColor = Color.BLACK;

	public k(ArrayList<T> values, String label) {
		this.values = values == null ? new ArrayList<T>() : values;
		this.label = label;
	}

	/** The points. */
	public ArrayList<T> h() {
		return values;
	}

	/** The number of points. */
	public int g() {
		return values.size();
	}

	/** The point at the given x index, or null. */
	public T d(int xIndex) {
		for (T e : values) {
			if (e.f() == xIndex)
				return e;
		}
		return null;
	}

	/** The smallest value, 0 if empty. */
	public float j() {
		if (values.isEmpty())
			return 0f;
		float min = Float.MAX_VALUE;
		for (T e : values)
			min = Math.min(min, e.a());
		return min;
	}

	/** The largest value, 0 if empty. */
	public float k() {
		if (values.isEmpty())
			return 0f;
		float max = -Float.MAX_VALUE;
		for (T e : values)
			max = Math.max(max, e.a());
		return max;
	}

	/** The sum of the values. */
	public float i() {
		float sum = 0f;
		for (T e : values)
			sum += e.a();
		return sum;
	}

	/** Sets the line colour. */
	public void a(int color) {
		lineColor = color;
	}

	/** The line colour. */
	public int l() {
		return lineColor;
	}
}
