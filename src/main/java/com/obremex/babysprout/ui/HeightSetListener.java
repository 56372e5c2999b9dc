/*
 * Stores the picked height on CreateBabyActivity, as millimetres in heightText and as centimetres
 * on the button.
 */
package com.obremex.babysprout.ui;

import com.obremex.babysprout.ui.base.HeightCallback;

class HeightSetListener implements HeightCallback {
	final CreateBabyActivity activity;

	HeightSetListener(CreateBabyActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onHeightPicked(int cm, int mm) {
		activity.heightCm = cm;
		activity.heightMm = mm;
		// E.g. 52 cm and 3 mm give heightText 523 and the label 52.3厘米.
		activity.heightText = String.valueOf(activity.heightCm*10 + activity.heightMm);
		activity.heightButton.setText(activity.heightCm + "." + activity.heightMm + "厘米");
	}
}
