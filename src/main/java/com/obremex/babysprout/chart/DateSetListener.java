/*
 * Stores the date chosen in the date dialog into the fragment's year, month and day fields, which
 * saveData later reads, and shows it on the date button.
 */
package com.obremex.babysprout.chart;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final NewDataFragment mFragment;

	DateSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mFragment.year = year;
		mFragment.month = monthOfYear;
		mFragment.day = dayOfMonth;

		// monthOfYear starts at 0, so one is added for display.
		mFragment.mDatePicker.setText(new StringBuilder().append(mFragment.year).append("-")
			.append((mFragment.month + 1)).append("-").append(mFragment.day));
	}

}
