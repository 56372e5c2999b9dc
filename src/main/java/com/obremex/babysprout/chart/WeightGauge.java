package com.obremex.babysprout.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.growth.AgeCalculator;

import java.text.DecimalFormat;

class WeightGauge {
	private ImageView pointerDynamic;
	private TextView weightValue, idealWeight, changeValue;

	final ChartListFragment owner;

	WeightGauge(ChartListFragment owner) {
		this.owner = owner;
	}

	public final void refresh() {

		BabyData b = BabyDataManager.getNewestWeight();

		// Without a weight record, GONE removes both views from the layout.
		if (b != null) {
			weightValue.setVisibility(View.VISIBLE);
			DecimalFormat d = new DecimalFormat("#0.00");

			float xeight = b.getXeight();

			// Stored value / 1000 with two decimals, so 7500 shows as "7.50".
			weightValue.setText(d.format(xeight / 1000f));

			idealWeight.setText(AgeCalculator.getIdealWeight());

			if (!AgeCalculator.hasWeightChange(b)) {
				// No path in this class makes changeValue visible again after this.
				this.changeValue.setVisibility(View.INVISIBLE);
			} else {
				this.changeValue
						.setText(AgeCalculator.getWeightChangeText());
			}

		} else {
			this.weightValue.setVisibility(View.GONE);
			this.changeValue.setVisibility(View.GONE);
		}

	}

	public final void bindViews(View root) {
		weightValue = (TextView) root
				.findViewById(R.id.weight_data_value);
		idealWeight = (TextView) root
				.findViewById(R.id.weight_data_ideal);
		changeValue = (TextView) root.findViewById(R.id.weight_data_change);

		pointerDynamic = (ImageView) root
				.findViewById(R.id.weight_dynamic_pointer);
		// The pointer is hidden at bind, and nothing in this class shows it.
		pointerDynamic.setVisibility(View.INVISIBLE);

		refresh();
	}

}
