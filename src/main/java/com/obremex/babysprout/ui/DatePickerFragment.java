package com.obremex.babysprout.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {
	CreateBabyActivity activity;
	
	// The system rebuilds the fragment with this one after a rotation or a restart.
	public DatePickerFragment() {
	}
	
	DatePickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Opens on the activity's stored birth date and reports back through birthDateListener.
		// A rebuilt fragment serves the activity it is attached to now.
		activity = (CreateBabyActivity) getActivity();
		return new DatePickerDialog(getActivity(), 
								    activity.birthDateListener,
								    activity.birthYear,
								    activity.birthMonth,
								    activity.birthDay );
	}
}
