/*
 * Stores the date picked in the birth date dialog on CreateBabyActivity and shows it on the birth
 * button.
 */
package com.obremex.babysprout.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class BabyDateSetListener implements DatePickerDialog.OnDateSetListener {
	final CreateBabyActivity activity;
	
	BabyDateSetListener(CreateBabyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		activity.birthYear = year;
		activity.birthMonth = month;
		activity.birthDay = day;
		// DatePicker months count from 0, hence the +1: year 2014, month 0, day 5 displays as
		// 2014-1-5.
		activity.birthButton.setText("" + activity.birthYear + "-" + (activity.birthMonth+1) + "-" + activity.birthDay);
	}
}
