// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.charts;

/** Called when the chart is touched. */
public interface d {
	void a();
}
