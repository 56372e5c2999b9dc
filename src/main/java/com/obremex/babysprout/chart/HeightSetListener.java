/*
 * Receives the height chosen in the height dialog, keeps its parts so the picker can reopen on
 * them, computes the raw value that saveData stores and shows it in centimetres.
 */
package com.obremex.babysprout.chart;

import com.obremex.babysprout.ui.base.HeightCallback;

class HeightSetListener implements HeightCallback {
	final NewDataFragment mFragment;

	HeightSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onHeightPicked(int cm, int dec) {
		// Shown text, e.g. 80 and 5 give 80.5.
		String str = new StringBuilder().append(cm).append(".").append(dec).toString();

		mFragment.heightCm = cm;
		mFragment.heightDec = dec;
		// FACTOR_DEC / 10 makes this cm * 10 + dec, so 80 and 5 give 805.
		mFragment.heightRaw = cm * mFragment.FACTOR_DEC / 10 + dec;

		mFragment.mDataPicker.setText(str + "厘米");
	}

}
