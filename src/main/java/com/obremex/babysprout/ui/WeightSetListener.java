/*
 * Stores the picked weight on CreateBabyActivity, as grams in weightText and as kilograms on the
 * button label.
 */
package com.obremex.babysprout.ui;

import com.obremex.babysprout.ui.base.WeightCallback;

class WeightSetListener implements WeightCallback {
	final CreateBabyActivity activity;

	WeightSetListener(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onWeightPicked(int kg, int tenth, int gram) {
		activity.weightKg = kg;
		activity.weightTenth = tenth;
		activity.weightGram = gram;
		activity.weightText = String.valueOf(activity.weightKg*1000 + activity.weightTenth*100 + activity.weightGram);
		
		// The gram part is padded to two digits: kg 3, tenth 2, gram 5 give weightText 3205 and
		// the label 3.205公斤.
		String weightLabel = (gram < 10) ? kg + "." + tenth + "0" + gram + "公斤" : kg + "." + tenth + gram + "公斤";
		activity.weightButton.setText(weightLabel);
	}
}
