package com.obremex.babysprout.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obremex.babysprout.ui.base.WeightPickerDialog;

public class WeightPickerFragment extends DialogFragment {
	CreateBabyActivity activity;
	
	// The system rebuilds the fragment with this one after a rotation or a restart.
	public WeightPickerFragment() {
	}
	
	WeightPickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Opens on the activity's current weight parts, so reopening shows the last pick.
		// A rebuilt fragment serves the activity it is attached to now.
		activity = (CreateBabyActivity) getActivity();
		return new WeightPickerDialog( 	getActivity(), 
					                   	activity.weightListener,
					                   	activity.weightKg,
					                   	activity.weightTenth,
					                   	activity.weightGram );
	}
}
