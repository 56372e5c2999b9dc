/*
 * Shows a dialog with three number wheels for a weight, whole kilograms (0–50), tenths (0–9) and
 * two further digits (0–99), and reports them to a WeightCallback. WeightPickerListener copies
 * wheel changes into the three fields that build the title, and setWeight does the same for values
 * set in code. The callback gets the wheel values, not the fields, from the positive button and
 * again from onStop.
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

public class WeightPickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	
	final NumberPicker integerPicker;
	final NumberPicker tenthPicker;
	final NumberPicker gramPicker;
	private final WeightCallback callback;
	int integerPart;
	int	tenthPart;
	int gramPart;
	/**
	 * One listener serves all three wheels and tells them apart by identity.
	 */
	NumberPicker.OnValueChangeListener listener = new WeightPickerListener(this);

	public WeightPickerDialog(Context context, int theme,
			WeightCallback callback, int integerPart, int tenthPart,int gramPart) {
		super(context, theme);

		this.callback = callback;
		Context themeContext = getContext();

		setButton(DialogInterface.BUTTON_POSITIVE, "完成", this);
		setIcon(0);

		LayoutInflater inflater = 
				(LayoutInflater) themeContext.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.weight_picker, null);
		setView(view);

		integerPicker = (NumberPicker) view.findViewById(R.id.integer);
		tenthPicker = (NumberPicker) view.findViewById(R.id.fraction1);
		gramPicker = (NumberPicker) view.findViewById(R.id.fraction2);
		integerPicker.setMinValue(0);
		integerPicker.setMaxValue(50);
		integerPicker.setWrapSelectorWheel(false);
		integerPicker.setOnValueChangedListener(listener);
		tenthPicker.setMinValue(0);
		tenthPicker.setMaxValue(9);
		tenthPicker.setWrapSelectorWheel(false);
		tenthPicker.setOnValueChangedListener(listener);


		gramPicker.setMinValue(0);
		gramPicker.setMaxValue(99);
		gramPicker.setWrapSelectorWheel(false);
		gramPicker.setOnValueChangedListener(listener);
		
		// Only the last wheel is padded, so it reads as the second and third decimal places.
		gramPicker.setFormatter(new WeightFormatter(this));
		
		
		this.integerPart = integerPart;
		this.tenthPart = tenthPart;
		this.gramPart = gramPart;
		
		// Runs after the ranges are set, since NumberPicker.setValue clamps to each wheel's min
		// and max.
		setWeight(integerPart, tenthPart,gramPart);
		updateTitle();
	}
	
	public WeightPickerDialog(Context context, WeightCallback callback,
			int integerPart, int tenthPart,int gramPart) {
		this(context, 0, callback, integerPart, tenthPart,gramPart);
	}

	private void confirm() {
		if (callback != null) {
			// Clearing focus commits a number typed into a wheel before getValue reads it.
			integerPicker.clearFocus();
			tenthPicker.clearFocus();
			gramPicker.clearFocus();
			callback.onWeightPicked(integerPicker.getValue(),
					tenthPicker.getValue(),gramPicker.getValue());
		}
	}

	final void updateTitle() {
		String title ;
		if ( gramPart<10)
		{
			// Pads the last two digits. For example, 3 kg, tenth 4 and grams 5 reads 3.405 rather
			// than 3.45.
			title = "体重"+ integerPart + "." + tenthPart + "0"+gramPart + "公斤";
		}
		else
		{
			title = "体重"+ integerPart + "." + tenthPart +gramPart + "公斤";
		}
		setTitle(title);
	}

	public void setWeight(int integerPart, int tenthPart,int gramPart) {
		integerPicker.setValue(integerPart);
		tenthPicker.setValue(tenthPart);
		gramPicker.setValue(gramPart);
		// setValue does not call the change listener, so the fields and title follow here.
		this.integerPart = integerPart;
		this.tenthPart = tenthPart;
		this.gramPart = gramPart;
		updateTitle();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		confirm();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int integerPart = savedInstanceState.getInt("integer");
		// These keys match onSaveInstanceState; any missing key reads as 0.
		int tenthPart = savedInstanceState.getInt("fraction1");
		int gramPart = savedInstanceState.getInt("fraction2");
		setWeight(integerPart, tenthPart, gramPart);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("integer", integerPicker.getValue());
		state.putInt("fraction1", tenthPicker.getValue());
		state.putInt("fraction2", gramPicker.getValue());
		return state;
	}

	@Override
	protected void onStop() {
		// Reports the wheels whenever the dialog stops, with or without the button.
		confirm();
		super.onStop();
	}
}
