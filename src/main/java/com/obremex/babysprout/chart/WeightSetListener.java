package com.obremex.babysprout.chart;

import com.obremex.babysprout.ui.base.WeightCallback;

class WeightSetListener implements WeightCallback {
	final NewDataFragment mFragment;

	WeightSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onWeightPicked(int Kg, int Dec, int Dec2) {
		String str = "";
		if (Dec2 < 10)
			str = new StringBuilder().append(Kg).append(".").append(Dec).append("0").append(Dec2)
				.toString();
		else
			str = new StringBuilder().append(Kg).append(".").append(Dec).append(Dec2).toString();
		mFragment.weightKg = Kg;
		mFragment.weightDec = Dec;
		mFragment.weightDec2 = Dec2;
		// Dec2 holds two digits, so 12, 3 and 5 give 12305 grams, which shows as 12.305.
		mFragment.weightRaw = Kg * mFragment.FACTOR_KG + Dec * mFragment.FACTOR_DEC + Dec2;

		mFragment.mDataPicker.setText(str + "公斤");
	}

}
