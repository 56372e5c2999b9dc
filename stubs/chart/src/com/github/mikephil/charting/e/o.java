// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

/** Where the x labels go. */
public enum o {
	BOTTOM
}
