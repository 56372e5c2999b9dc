/*
 * Keeps the weight dialog's three fields in step with its wheels: each change goes to the field of
 * the wheel that sent it and the title is rebuilt. Any other picker throws
 * IllegalArgumentException.
 */
package com.obremex.babysprout.ui.base;

import android.widget.NumberPicker;

class WeightPickerListener implements NumberPicker.OnValueChangeListener {

	final WeightPickerDialog dialog;

	WeightPickerListener(WeightPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		if (picker == dialog.integerPicker) {
			dialog.integerPart = newValue;
		} else if (picker == dialog.tenthPicker) {
			dialog.tenthPart = newValue;
		} 
		else if (picker == dialog.gramPicker)
		{
			dialog.gramPart = newValue;
		}	
		else
		{
			throw new IllegalArgumentException();
		}
		dialog.updateTitle();
	}
}
