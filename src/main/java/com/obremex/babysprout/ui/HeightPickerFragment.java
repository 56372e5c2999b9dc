package com.obremex.babysprout.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obremex.babysprout.ui.base.HeightPickerDialog;

class HeightPickerFragment extends DialogFragment {
	final CreateBabyActivity activity;
	
	HeightPickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle x) {
		// Opens on the activity's current height, so reopening shows the last pick.
		return new HeightPickerDialog(	getActivity(), 
				                   	    activity.heightListener,
										activity.heightCm,
										activity.heightMm );
	}
}
