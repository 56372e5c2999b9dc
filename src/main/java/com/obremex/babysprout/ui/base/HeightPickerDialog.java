/*
 * Shows a dialog with two number wheels, one for whole centimetres (0–140) and one for tenths
 * (0–9), and reports the chosen pair to a HeightCallback. One HeightPickerListener copies wheel
 * changes into integerPart and fractionPart, and those fields build the title text; setHeight does
 * the same for values set in code. The callback gets the wheel values, not the fields, both from
 * the positive button and from onStop.
 */
package com.obremex.babysprout.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.obremex.babysprout.R;

public class HeightPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	
	final NumberPicker integerPicker;
	final NumberPicker fractionPicker;
	private final HeightCallback callback;
	int integerPart;
	int	fractionPart;
	/**
	 * One listener instance serves both wheels and tells them apart by identity.
	 */
	NumberPicker.OnValueChangeListener valueListener = new HeightPickerListener(this);

	public HeightPickerDialog(Context context, int theme,
			HeightCallback callback, int integerPart, int fractionPart) {
		super(context, theme);

		this.callback = callback;
		Context themeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, "完成", this);
		setIcon(0);

		LayoutInflater inflater = 
				(LayoutInflater) themeContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.height_picker, null);
		setView(view);

		integerPicker = (NumberPicker) view.findViewById(R.id.integer);
		fractionPicker = (NumberPicker) view.findViewById(R.id.fraction);
		integerPicker.setMinValue(0);
		integerPicker.setMaxValue(140);
		integerPicker.setWrapSelectorWheel(false);
		integerPicker.setOnValueChangedListener(valueListener);
		fractionPicker.setMinValue(0);
		fractionPicker.setMaxValue(9);
		fractionPicker.setWrapSelectorWheel(false);
		fractionPicker.setOnValueChangedListener(valueListener);

		this.integerPart = integerPart;
		this.fractionPart = fractionPart;
		// Runs after the wheel ranges are set, since NumberPicker.setValue clamps to the current
		// min and max.
		setHeight(integerPart, fractionPart);
		updateTitle();
	}
	
	public HeightPickerDialog(Context context, HeightCallback callback,
			int integerPart, int fractionPart) {
		this(context, 0, callback, integerPart, fractionPart);
	}

	private void confirm() {
		if (callback != null) {
			// Clearing focus first commits any number typed into a wheel's text field, so getValue
			// sees it.
			integerPicker.clearFocus();
			fractionPicker.clearFocus();
			callback.onHeightPicked(integerPicker.getValue(),
					fractionPicker.getValue());
		}
	}

	final void updateTitle() {
		setTitle("身高"+ integerPart + "." + fractionPart + "厘米");
	}

	public void setHeight(int integerPart, int fractionPart) {
		integerPicker.setValue(integerPart);
		fractionPicker.setValue(fractionPart);
		// setValue does not call the change listener, so the fields and title follow here.
		this.integerPart = integerPart;
		this.fractionPart = fractionPart;
		updateTitle();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		confirm();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys match those written in onSaveInstanceState; a missing key reads as 0.
		int integerPart = savedInstanceState.getInt("integer");
		int fractionPart = savedInstanceState.getInt("fraction");
		setHeight(integerPart, fractionPart);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("integer", integerPicker.getValue());
		state.putInt("fraction", fractionPicker.getValue());
		return state;
	}

	@Override
	protected void onStop() {
		// Reports the current wheels whenever the dialog stops, whether or not the button was
		// pressed.
		confirm();
		super.onStop();
	}
}
