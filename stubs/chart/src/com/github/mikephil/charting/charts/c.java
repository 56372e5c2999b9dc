// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.charts;

/** Sides of the chart that get a border line. */
public enum c {
	LEFT, BOTTOM
}
