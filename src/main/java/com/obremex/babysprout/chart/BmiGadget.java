/*
 * Shows the latest BMI as a number, a band label and a pointer offset along a bar. bind looks up
 * the views and registers a one-shot layout listener, which sets widthScale and then calls
 * refresh. refresh reads the views that bind finds, so it must not run before bind.
 */
package com.obremex.babysprout.chart;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.growth.AgeCalculator;

import java.text.DecimalFormat;

class BmiGadget {
	int widthScale;
	private TextView value;
	private TextView level;
	private ImageView pointer;

	final ChartListFragment owner;

	BmiGadget(ChartListFragment owner) {
		this.owner = owner;

		widthScale = 0;
	}

	final void refresh(View rootView) {
		Double data = AgeCalculator.latestBmi();

		// A BMI of zero hides the pointer, the value and the label instead of drawing them.
		if (data.doubleValue() == 0) {
			this.pointer.setVisibility(View.INVISIBLE);
			this.value.setVisibility(View.INVISIBLE);
			this.level.setVisibility(View.INVISIBLE);
		} else {

			DecimalFormat format = new DecimalFormat("#0.0");
			this.value.setText(format.format(data));

			double percentile = AgeCalculator.currentBmiScore(data.doubleValue());

			String levelStr;

			// The bands go by percentile: below 0.1, up to 0.8, up to 0.9, and above. For example,
			// 0.85 takes the third label and a left margin of 0.85 * widthScale pixels.
			if(percentile < 0.1){
				levelStr = "偏瘦";
			}else
			if (percentile <= 0.8) {
				levelStr = "标准";
			} else if (percentile <= 0.9) {
				levelStr = "偏胖";
			} else {
				levelStr = "较胖";
			}
			
			this.level.setText(levelStr);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pointer
					.getLayoutParams();

			lp.setMargins(
					(int) (percentile * widthScale),
					0, 
					0, 
					0);
			pointer.setLayoutParams(lp);
		}

	}

	final void bind(View rootView) {
		pointer = (ImageView) rootView
				.findViewById(R.id.bmi_gadget_pointer);
		value = (TextView) rootView
				.findViewById(R.id.bmi_data_value);
		level = (TextView) rootView
				.findViewById(R.id.bmi_data_level);

		ViewTreeObserver vto = rootView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new BmiLayoutListener(this, rootView));
	}
}
