package com.obremex.babysprout.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.obremex.babysprout.ui.base.HeightPickerDialog;

public class HeightPickerFragment extends DialogFragment {
	CreateBabyActivity activity;
	
	// The system rebuilds the fragment with this one after a rotation or a restart.
	public HeightPickerFragment() {
	}
	
	HeightPickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Opens on the activity's current height, so reopening shows the last pick.
		// A rebuilt fragment serves the activity it is attached to now.
		activity = (CreateBabyActivity) getActivity();
		return new HeightPickerDialog(	getActivity(), 
				                   	    activity.heightListener,
										activity.heightCm,
										activity.heightMm );
	}
}
