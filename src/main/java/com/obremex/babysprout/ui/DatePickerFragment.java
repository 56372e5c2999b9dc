package com.obremex.babysprout.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

class DatePickerFragment extends DialogFragment {
	final CreateBabyActivity activity;
	
	DatePickerFragment(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle x) {
		// Opens on the activity's stored birth date and reports back through birthDateListener.
		return new DatePickerDialog(getActivity(), 
								    activity.birthDateListener,
								    activity.birthYear,
								    activity.birthMonth,
								    activity.birthDay );
	}
}
