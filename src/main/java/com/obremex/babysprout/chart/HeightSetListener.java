package com.obremex.babysprout.chart;

import com.obremex.babysprout.ui.base.HeightCallback;

class HeightSetListener implements HeightCallback {
	final NewDataFragment mFragment;

	HeightSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onHeightPicked(int Cm, int Dec) {
		String str = new StringBuilder().append(Cm).append(".").append(Dec).toString();

		mFragment.heightCm = Cm;
		mFragment.heightDec = Dec;
		// FACTOR_DEC / 10 makes this Cm * 10 + Dec, so 80 and 5 give 805.
		mFragment.heightRaw = Cm * mFragment.FACTOR_DEC / 10 + Dec;

		mFragment.mDataPicker.setText(str + "厘米");
	}

}
