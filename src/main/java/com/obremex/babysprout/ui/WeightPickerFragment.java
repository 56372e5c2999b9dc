package com.obremex.babysprout.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obremex.babysprout.ui.base.WeightPickerDialog;

class WeightPickerFragment extends DialogFragment {
	final CreateBabyActivity activity;
	
	WeightPickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle x) {
		// Opens on the activity's current weight parts, so reopening shows the last pick.
		return new WeightPickerDialog( 	getActivity(), 
					                   	activity.weightListener,
					                   	activity.weightKg,
					                   	activity.weightTenth,
					                   	activity.weightGram );
	}
}
