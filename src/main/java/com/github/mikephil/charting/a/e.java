/*
 * Abstract subclass of j that passes x labels and data sets straight to j and adds one list
 * accessor.
 */
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public abstract class e<T extends f<? extends l>> extends j<T> {

	private ArrayList<com.github.mikephil.charting.e.g> e;
	
	public e(ArrayList<String> xVals, ArrayList<T> dataSets) {
		super(xVals, dataSets);
	}
	
	
	public ArrayList<com.github.mikephil.charting.e.g> b(){
		return e;
	}

}
