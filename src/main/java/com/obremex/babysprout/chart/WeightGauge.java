/*
 * Fills the weight row with the latest weight, its time, the ideal weight and the recent change,
 * and turns a gauge pointer by rotation. bindViews calls refresh, then binds a second set of
 * views, some on the same ids, and calls refreshText. As a result, refreshText's three-decimal
 * text replaces refresh's two-decimal text in weight_data_value. refreshText also sets
 * targetAngle, which animateRotation uses together with currentAngle and the pivot.
 */
package com.obremex.babysprout.chart;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.growth.AgeCalculator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class WeightGauge {
	private ImageView pointerDynamic;
	private TextView weightValue, idealWeight, changeValue;

	final ChartListFragment owner;
    final ChartListFragment fragment;
    ImageView pointer;
    /**
     * The pivot is in absolute pixels and is used by the RotateAnimation built in animateRotation.
     */
    float pivotX;
    float pivotY;
    /**
     * Starts at -90 and is compared with 0 to pick the swing direction.
     */
    float currentAngle;
    float targetAngle;

    private TextView timeText;
    private TextView valueText;
    private TextView changeText;
    final void refreshText() {
        // Sizing the view to the width of the sample text "11.111" keeps its width fixed whatever
        // digits are shown.
        int width = (int) valueText.getPaint().measureText("11.111");
        valueText.setWidth(width);
        BabyData latestWeight = BabyDataManager.getLatestWeight();
        if (latestWeight != null) {
            timeText.setVisibility(View.VISIBLE);
            valueText.setVisibility(View.VISIBLE);
            long recordTime = latestWeight.getRecordTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(1000 * recordTime);
            timeText.setText("数据时间: " + new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(calendar.getTime()));
            float xeight = latestWeight.getXeight();
            DecimalFormat decimalFormat = new DecimalFormat("#0.000");
            valueText.setText(decimalFormat.format(xeight / 1000.0f));
            // The score is scaled to degrees, so 0.25 becomes 45.
            targetAngle = ((float) AgeCalculator.currentWeightScore()) * 180.0f;
            // The change label shows only for a record made today with a non-empty gain string.
            // Each branch returns, so the hiding code below runs only when there is no record.
            if (!AgeCalculator.isToday(latestWeight)) {
                changeText.setVisibility(View.INVISIBLE);
                return;
            }
            String changeString = AgeCalculator.weightGainLast30Days();
            if (changeString.equals("")) {
                changeText.setVisibility(View.INVISIBLE);
                return;
            } else {
                changeText.setText(changeString);
                changeText.setVisibility(View.VISIBLE);
                return;
            }
        }
        timeText.setVisibility(View.GONE);
        changeText.setVisibility(View.INVISIBLE);
    }

	public final void refresh() {

		BabyData latestWeight = BabyDataManager.getLatestWeight();

		if (latestWeight != null) {
			weightValue.setVisibility(View.VISIBLE);
			DecimalFormat d = new DecimalFormat("#0.00");

			float xeight = latestWeight.getXeight();

			weightValue.setText(d.format(xeight / 1000f));

			idealWeight.setText(AgeCalculator.getIdealWeight());

			// Unlike refreshText, this shows the gain string even when it is empty; refreshText
			// then runs after it on the same view.
			if (!AgeCalculator.isToday(latestWeight)) {
				this.changeValue.setVisibility(View.INVISIBLE);
			} else {
				this.changeValue
						.setText(AgeCalculator.weightGainLast30Days());
				this.changeValue.setVisibility(View.VISIBLE);
			}

		} else {
			this.weightValue.setVisibility(View.GONE);
			this.changeValue.setVisibility(View.GONE);
		}

	}

    // Swings past the rest position first, then settles on the target angle; both steps share 2 seconds.
    final void animateRotation(View view) {
        float firstLegAngle;
        // The first leg always lands on the opposite extreme: from 30 it turns -120 to reach -90,
        // and from -90 it turns 180 to reach 90. Its magnitude is at least 90, so the duration's
        // denominator is never zero.
        if (this.currentAngle > 0.0f) {
            firstLegAngle = -(90.0f + this.currentAngle);
        } else {
            firstLegAngle = 90.0f - this.currentAngle;
        }
        // This is the first leg's share of 2000 ms. With current -90 and target 45, firstLegAngle
        // is 180 and the result is 2000*180/225 = 1600 ms, leaving 400 ms for the return.
        long firstLegDuration = (long) ((2000.0f * Math.abs(firstLegAngle)) / (Math.abs(firstLegAngle) + Math.abs(this.currentAngle + firstLegAngle - this.targetAngle)));
        // The rotation is relative to the view's laid-out orientation and goes from 0 to
        // firstLegAngle about the pivot.
        Animation animation = new RotateAnimation(0.0f, firstLegAngle, this.pivotX, this.pivotY);
        animation.setDuration(firstLegDuration);
        // The listener receives the first leg's angle and the remaining time, which is 400 ms in
        // the -90 to 45 example.
        animation.setAnimationListener(new WeightAnimationListener(this, firstLegAngle, 2000 - firstLegDuration, view));
        view.startAnimation(animation);
    }

    /**
     * owner and fragment both hold the same fragment. The pointer starts at -90 with a target of 0
     * until refreshText sets a new target.
     */
    WeightGauge(ChartListFragment chartListFragment) {
        this.owner = chartListFragment;
        this.fragment = chartListFragment;
        this.currentAngle = -90.0f;
        this.targetAngle = 0.0f;
    }

    final void bindViews(View view) {
		weightValue = (TextView) view
				.findViewById(R.id.weight_data_value);
		idealWeight = (TextView) view
				.findViewById(R.id.weight_data_ideal);
		changeValue = (TextView) view.findViewById(R.id.weight_data_change);

		pointerDynamic = (ImageView) view
				.findViewById(R.id.weight_dynamic_pointer);
		pointerDynamic.setVisibility(View.INVISIBLE);

		// refresh runs before the second set of views is bound, so refreshText afterwards
		// overrides the shared value and change views.
		refresh();

        this.pointer = (ImageView) view.findViewById(R.id.gadget_pointer);
        this.timeText = (TextView) view.findViewById(R.id.weight_data_time);
        this.valueText = (TextView) view.findViewById(R.id.weight_data_value);
        this.changeText = (TextView) view.findViewById(R.id.weight_data_change);
        this.pointer.getViewTreeObserver().addOnGlobalLayoutListener(new WeightLayoutListener(this));
        refreshText();
    }
}
