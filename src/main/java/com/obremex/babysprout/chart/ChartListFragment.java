/*
 * Hosts the weight, height and BMI gadgets and wires each one to its part of the chart_list layout
 * in onCreateView. Data change events are debounced through the RefreshHandler. playAlert gives
 * sound or vibration feedback depending on the ringer mode. hintEnabled is static, so its value is
 * shared by every instance.
 */
package com.obremex.babysprout.chart;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataChangeListener;
import com.obremex.babysprout.db.DataType;

/**
 * List page with weight, height and BMI gadgets; tapping the weight or height row opens its chart.
 * The refresh handler is made in onAttach, before the data listener is registered; the listener
 * stays registered until onDetach.
 */
public class ChartListFragment extends Fragment implements
		View.OnClickListener, DataChangeListener {
	private RefreshHandler handler;
	boolean active = false;
	WeightGauge weightHolder = new WeightGauge(this);
	HeightGadget heightHolder = new HeightGadget(this);
	private BmiGadget bmiHolder = new BmiGadget(this);
	static boolean hintEnabled = true;

	public ChartListFragment() {

	}

	public void playAlert() {
		AudioManager audioManager = (AudioManager) (getActivity().getSystemService(Context.AUDIO_SERVICE));

		// Normal mode plays the hint sound. Silent and vibrate modes both vibrate with the same
		// pattern, which waits 300 ms, vibrates 700 ms and does that twice; -1 means the pattern
		// is not looped.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.hint);
			mp.start();
			break;
		case AudioManager.RINGER_MODE_SILENT:
			Vibrator v = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			long[] pattern = { 300, 700, 300, 700 };
			v.vibrate(pattern, -1);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Vibrator vb = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			long[] pb = { 300, 700, 300, 700 };
			vb.vibrate(pb, -1);
			break;

		}
	}

	@Override
	public void onDataChanged(int eventType) {
		// several changes may arrive almost simultaneously, so wait one
		// second and refresh them once.

		handler.removeMessages(eventType);
		// Pending messages with the same code were just removed, so events at 0, 300 and 600 ms
		// yield a single message, delivered at 1600 ms.
		handler.sendEmptyMessageDelayed(eventType, 1000L);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void onAttach(Activity activity) {
		handler = new RefreshHandler(this);
		BabyDataManager.addListener(this);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

		int type;
		// Only the weight and height rows open a chart; any other id returns before a transaction
		// is built.
		switch (v.getId()) {
		case R.id.weight_item:
			type = DataType.WEIGHT.getValue();
			break;
		case R.id.height_item:
			type = DataType.HEIGHT.getValue();
			break;
		default:
			return;
		}

		Fragment f = GrowthChartFragment.newInstance(type);

		// The transaction is added to the back stack, so back returns to this list, and the last
		// two animations are used for that pop.
		getActivity().getFragmentManager().beginTransaction()
				.setCustomAnimations
						(R.animator.slide_horizontal_right_in,
								R.animator.slide_horizontal_left_out,
								R.animator.slide_horizontal_left_in,
								R.animator.slide_horizontal_right_out)
				.replace(R.id.baby_pager, f).addToBackStack(null).commit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.chart_list, container,
				false);

		View weightItem = layoutView.findViewById(R.id.weight_item);
		weightHolder.bindViews(weightItem);
		weightItem.setOnClickListener(this);

		View heightItem = layoutView.findViewById(R.id.height_item);
		heightHolder.bind(heightItem);
		heightItem.setOnClickListener(this);

		View bmiItem = layoutView.findViewById(R.id.bmi_item);
		bmiHolder.bind(bmiItem);

		// handler exists by now because onAttach runs before onCreateView. Any pending message 1
		// is dropped first, so only one is queued, 1500 ms out.
		if (hintEnabled) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1500);
		}
		return layoutView;
	}

	@Override
	public void onDetach() {
		BabyDataManager.removeListener(this);
		super.onDetach();
	}
}
