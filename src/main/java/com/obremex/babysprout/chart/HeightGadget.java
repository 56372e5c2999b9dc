package com.obremex.babysprout.chart;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.ui.base.HeightAnimation;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class HeightGadget {

	ImageView pointer;
	private TextView timeText;
	private TextView valueText;
	private TextView changeText;

	final ChartListFragment owner;

	protected int pointerRange; // pointer horizontal scrolling range in pixels
	float position; // 0~1, pointer position

	float targetPosition;

	HeightGadget(ChartListFragment owner) {
		this.owner = owner;

		pointerRange = 0; // set once the layout is done
		position = 0;
		// The target stays at the middle until refresh reads a height ratio.
		targetPosition = 0.5f;
	}

	final void refresh() {
		// Fixes the width to that of "11.111", so the layout does not shift as the value changes.
		int len = (int) this.valueText.getPaint().measureText("11.111");

		valueText.setWidth(len);
		BabyData latestHeight = BabyDataManager.getLatestHeight();

		if (latestHeight != null) {
			timeText.setVisibility(View.VISIBLE);
			long recordTime = latestHeight.getRecordTime();

			Calendar c = Calendar.getInstance();

			// Record time is in seconds.
			c.setTimeInMillis(recordTime * 1000l);

			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
					Locale.getDefault());

			String timeStr = "数据时间: " + format.format(c.getTime());
			timeText.setText(timeStr);

			float xeight = latestHeight.getXeight();

			DecimalFormat d = new DecimalFormat("#0.0");

			// Stored value / 10 with one decimal, so 685 shows as "68.5".
			valueText.setText(d.format(xeight / 10.0f));

			targetPosition = (float) AgeCalculator.currentHeightScore();

			if (!AgeCalculator.isToday(latestHeight)) {
				this.changeText.setVisibility(View.INVISIBLE);
			} else {
				String changeString = AgeCalculator.heightGainLast60Days();
				// An empty change text hides the label; a later change shows it again.
				if (changeString.equals("")) {
					changeText.setVisibility(View.INVISIBLE);
				} else {
					this.changeText.setText(changeString);
					this.changeText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A later refresh with a record makes these views visible again.
			this.timeText.setVisibility(View.GONE);
			this.changeText.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * Moves the pointer to the far end first, then back to the target
	 * position; the two steps share 2000 ms by distance.
	 */
	final void animateTo(View v) {
		float endPos;
		int duration = 2000;
		// The pointer first swings to the far end: to 0 when past the middle, otherwise to 1.
		if (position > 0.5) {
			endPos = 0f;
		} else {
			endPos = 1f;
		}

		// The time is split by distance. Position 0.2 with target 0.6 goes to end 1, giving total
		// 0.8 + 0.4 = 1.2. Step one takes 0.8 * 2000 / 1.2 ≈ 1333 ms, leaving 667 ms for step two.
		// With position in 0..1, total is never 0.
		float total = Math.abs(endPos - position)
				+ Math.abs(endPos - targetPosition);
		// Every pixel position is offset by 5.
		int startHeight = (int) (position * pointerRange + 5);
		int endHeight = (int) (pointerRange * endPos + 5);
		int targetHeight = (int) (targetPosition * pointerRange + 5);
		long step1Duration = (long) (Math.abs(endPos - position) * duration / total);

		Animation animation = new HeightAnimation(v, startHeight, endHeight);
		animation.setDuration(step1Duration);

		// The second step runs from the far end (endHeight) to the target pixel (targetHeight).
		animation.setAnimationListener(new HeightAnimationListener(this, v, endHeight,
				targetHeight, duration - step1Duration));

		v.startAnimation(animation);
	}

	final void bind(View v) {
		pointer = (ImageView) v.findViewById(R.id.height_gadget_pointer);
		timeText = (TextView) v.findViewById(R.id.height_data_time);
		valueText = (TextView) v.findViewById(R.id.height_data_value);
		changeText = (TextView) v.findViewById(R.id.height_data_change);

		ImageView bg = (ImageView) v.findViewById(R.id.height_gadget_bg);
		// pointerRange is only filled in once bg has been laid out. refresh below runs
		// immediately, before that.
		bg.getViewTreeObserver().addOnGlobalLayoutListener(
				new HeightLayoutListener(this, bg));

		refresh();
	}
}
