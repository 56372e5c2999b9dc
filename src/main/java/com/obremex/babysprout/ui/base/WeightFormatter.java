/*
 * Pads wheel labels to two digits, so the grams wheel shows 5 as 05 and leaves 42 unchanged.
 */
package com.obremex.babysprout.ui.base;

import android.widget.NumberPicker;

class WeightFormatter implements NumberPicker.Formatter{

	final WeightPickerDialog dialog;

	WeightFormatter(WeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String format(int value) {
			String text = String.valueOf(value);
			if (value < 10) {
				text = "0" + text;
			}
			return text;
	}
}
