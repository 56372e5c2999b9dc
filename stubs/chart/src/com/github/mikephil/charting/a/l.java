// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.a;

/** One point: a value at an x index. */
public class l {

	private final float value;
	private final int xIndex;

	public l(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}

	/** The value. */
	public float a() {
		return value;
	}

	/** The x index. */
	public int f() {
		return xIndex;
	}

	/** True if other has the same x index and value. */
	public boolean a(l other) {
		return other != null && other.xIndex == xIndex
				&& Float.compare(other.value, value) == 0;
	}
}
