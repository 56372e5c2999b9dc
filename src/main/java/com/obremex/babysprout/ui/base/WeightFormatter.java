package com.obremex.babysprout.ui.base;

import android.widget.NumberPicker;

class WeightFormatter implements NumberPicker.Formatter{

	final WeightPickerDialog dialog;

	WeightFormatter(WeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String format(int value) {
			String tmpStr = String.valueOf(value);
			// Pads to two digits: 7 becomes "07" and 42 stays "42".
			if (value < 10) {
				tmpStr = "0" + tmpStr;
			}
			return tmpStr;
	}
}
