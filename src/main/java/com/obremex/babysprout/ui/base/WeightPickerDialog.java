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
	final NumberPicker fractionPicker;
	final NumberPicker hundredthPicker;
	private final WeightCallback callback;
	int integerPart;
	int	tenthPart;
	int hundredthPart;
	NumberPicker.OnValueChangeListener listener = new WeightPickerListener(this);

	public WeightPickerDialog(Context context, int theme,
			WeightCallback callback, int integerPart, int tenthPart,int hundredthPart) {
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
		fractionPicker = (NumberPicker) view.findViewById(R.id.fraction1);
		hundredthPicker = (NumberPicker) view.findViewById(R.id.fraction2);
		integerPicker.setMinValue(0);
		// Ranges are whole 0 to 50, tenths 0 to 9 and the last picker 0 to 99. Wrap is off on all
		// three.
		integerPicker.setMaxValue(50);
		integerPicker.setWrapSelectorWheel(false);
		integerPicker.setOnValueChangedListener(listener);
		fractionPicker.setMinValue(0);
		fractionPicker.setMaxValue(9);
		fractionPicker.setWrapSelectorWheel(false);
		fractionPicker.setOnValueChangedListener(listener);


		hundredthPicker.setMinValue(0);
		hundredthPicker.setMaxValue(99);
		hundredthPicker.setWrapSelectorWheel(false);
		hundredthPicker.setOnValueChangedListener(listener);
		
		// Shows the last picker's values as two digits, matching the title.
		hundredthPicker.setFormatter(new WeightFormatter(this));
		
		
		// The fields back the title; they are set here so the first title matches the values
		// passed in.
		this.integerPart = integerPart;
		this.tenthPart = tenthPart;
		this.hundredthPart = hundredthPart;
		
		setWeight(integerPart, tenthPart,hundredthPart);
		updateTitle();
	}
	
	public WeightPickerDialog(Context context, WeightCallback callback,
			int integerPart, int tenthPart,int hundredthPart) {
		// Theme 0 selects AlertDialog's default theme.
		this(context, 0, callback, integerPart, tenthPart,hundredthPart);
	}

	private void confirm() {
		if (callback != null) {
			// Clearing focus commits any value being typed into a picker before it is read.
			integerPicker.clearFocus();
			fractionPicker.clearFocus();
			hundredthPicker.clearFocus();
			callback.onWeightPicked(integerPicker.getValue(),
					fractionPicker.getValue(),hundredthPicker.getValue());
		}
	}

	final void updateTitle() {
		String str ;
		// The last part is padded to two digits after the tenths digit: 3, 5 and 7 read 3.507,
		// while 3, 5 and 42 read 3.542.
		if ( hundredthPart<10)
		{
			str = "体重"+ integerPart + "." + tenthPart + "0"+hundredthPart + "公斤";
		}
		else
		{
			str = "体重"+ integerPart + "." + tenthPart +hundredthPart + "公斤";
		}
		setTitle(str);
	}

	public void setWeight(int integerPart, int tenthPart,int hundredthPart) {
		integerPicker.setValue(integerPart);
		fractionPicker.setValue(tenthPart);
		hundredthPicker.setValue(hundredthPart);
		// setValue does not call the change listener, so the fields and title follow here.
		this.integerPart = integerPart;
		this.tenthPart = tenthPart;
		this.hundredthPart = hundredthPart;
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
		int tenthPart = savedInstanceState.getInt("fraction1");
		int hundredthPart = savedInstanceState.getInt("fraction2");
		setWeight(integerPart, tenthPart, hundredthPart);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("integer", integerPicker.getValue());
		state.putInt("fraction1", fractionPicker.getValue());
		// Keys must match those read in onRestoreInstanceState.
		state.putInt("fraction2", hundredthPicker.getValue());
		return state;
	}

	@Override
	protected void onStop() {
		// Also reports the picker values when the dialog stops, so closing without the button
		// still delivers them.
		confirm();
		super.onStop();
	}
}
