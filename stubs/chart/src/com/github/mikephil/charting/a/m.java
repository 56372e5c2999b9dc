// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

/** Line data: x labels and line data sets. */
public class m extends e<n> {

	public m(ArrayList<String> xVals, ArrayList<n> dataSets) {
		super(xVals, dataSets);
	}
}
