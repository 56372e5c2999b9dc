/*
 * Receives the weight chosen in the weight dialog, keeps its three parts so the picker can reopen
 * on them, computes the gram value that saveData stores and shows it in kilograms.
 */
package com.obremex.babysprout.chart;

import com.obremex.babysprout.ui.base.WeightCallback;

class WeightSetListener implements WeightCallback {
	final NewDataFragment mFragment;

	WeightSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onWeightPicked(int kg, int dec, int dec2) {
		String str = "";
		// A dec2 below 10 gets a zero first so it fills two places, e.g. 7 shows as 07.
		if (dec2 < 10)
			str = new StringBuilder().append(kg).append(".").append(dec).append("0").append(dec2)
				.toString();
		else
			str = new StringBuilder().append(kg).append(".").append(dec).append(dec2).toString();
		mFragment.weightKg = kg;
		mFragment.weightDec = dec;
		mFragment.weightDec2 = dec2;
		// dec2 holds two digits, so 12, 3 and 5 give 12305 grams, which shows as 12.305.
		mFragment.weightRaw = kg * mFragment.FACTOR_KG + dec * mFragment.FACTOR_DEC + dec2;

		mFragment.mDataPicker.setText(str + "公斤");
	}

}
