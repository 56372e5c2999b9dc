// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

/** Formats an axis value. */
public interface m {
	String a(float value);
}
