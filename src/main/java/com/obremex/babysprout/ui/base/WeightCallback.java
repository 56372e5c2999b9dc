package com.obremex.babysprout.ui.base;

public interface WeightCallback {
	/**
	 * Called when a weight has been set.
	 * 
	 * @param integerPart whole kilograms
	 * @param tenthPart tenths of a kilogram
	 * @param gramPart grams after the tenths, 0 to 99
	 */
	void onWeightPicked(int integerPart, int tenthPart, int gramPart);
}
