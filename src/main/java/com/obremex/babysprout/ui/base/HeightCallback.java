package com.obremex.babysprout.ui.base;

public interface HeightCallback {
	/**
	 * Called when a height has been set.
	 * 
	 * @param integerPart whole centimetres
	 * @param fractionPart tenths of a centimetre
	 */
	void onHeightPicked(int integerPart, int fractionPart);
}
