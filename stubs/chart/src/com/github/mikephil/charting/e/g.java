// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

/** A highlighted point; only named as a list element type here. */
public class g {
}
