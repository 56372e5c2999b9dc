package com.obremex.babysprout.ui.base;

public interface WeightCallback {
	/**
	 * Called when a weight has been set.
	 * 
	 * @param integerPart whole kilograms
	 * @param fractionPart tenths of a kilogram
	 * @param fractionPart2 hundredths of a kilogram
	 */
	void onWeightPicked(int integerPart, int fractionPart, int fractionPart2);
}
