/*
 * Writes the time chosen in the time dialog into the fragment's hour and minute fields and shows
 * it on the time button.
 */
package com.obremex.babysprout.chart;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final NewDataFragment mFragment;

	TimeSetListener(NewDataFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mFragment.hour = hourOfDay;
		mFragment.minute = minute;

		// Only minutes below 10 get a leading zero, so 14 and 7 show as 14:07.
		if (mFragment.minute < 10)
			mFragment.mTimePicker.setText(new StringBuilder().append(mFragment.hour).append(":0")
				.append(mFragment.minute));
		else
			mFragment.mTimePicker.setText(new StringBuilder().append(mFragment.hour).append(":")
				.append(mFragment.minute));
	}

}
