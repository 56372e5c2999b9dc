/*
 * Draws one baby's weight or height history against four reference curves on a line chart, for the
 * data type read from the arguments in onCreate. onCreateView casts the host to DesktopActivity
 * and takes its BabyPageController for the back and add buttons. It then configures the axes and
 * the chart and builds the data once from BabyDataManager records. X positions are days since
 * birth, with 1081 labels and reference points every 30 days up to day 1080. The data listener is
 * registered only between onResume and onPause.
 */
package com.obremex.babysprout.chart;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataChangeListener;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;
import com.obremex.babysprout.growth.AgeCalculator;
import com.obremex.babysprout.growth2.GrowthReference;
import com.obremex.babysprout.growth2.SdBandClassifier;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.base.BabyMarkerView;
import com.obremex.babysprout.ui.base.CircularImage;
import com.obremex.babysprout.util.AvatarStorage;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GrowthChartFragment extends Fragment implements View.OnClickListener, DataChangeListener {
	private LineChart chart;
	private TextView  titleView;
	private DesktopActivity activity;

	private TextView generalInfo;
	private CircularImage avatar;
	/**
	 * Package-visible so that ChartTouchListener can clear the selected scale button when the
	 * chart is touched.
	 */
	RadioGroup scaleGroup;
	private View rootView;
	private BabyPageController pageController;
	private int dataType;

	/*
	 * Reference curves (+3SD, +2SD, -2SD, -3SD), one entry every 30 days up
	 * to 36 months.
	 */
	private ArrayList<com.github.mikephil.charting.a.n> buildSdLines(int gender, int dataType) {
		ArrayList<com.github.mikephil.charting.a.n> sets = new ArrayList<com.github.mikephil.charting.a.n>();

		GrowthReference reference = GrowthReference.getInstance();
		// The table needs at least 37 rows, because rows 0 to 36 are read.
		ArrayList<SdBandClassifier> classifiers = reference.selectTable(
				gender, dataType);

		ArrayList<com.github.mikephil.charting.a.l> plus3Entries = new ArrayList<com.github.mikephil.charting.a.l>();
		ArrayList<com.github.mikephil.charting.a.l> plus2Entries = new ArrayList<com.github.mikephil.charting.a.l>();
		ArrayList<com.github.mikephil.charting.a.l> minus2Entries = new ArrayList<com.github.mikephil.charting.a.l>();
		ArrayList<com.github.mikephil.charting.a.l> minus3Entries = new ArrayList<com.github.mikephil.charting.a.l>();
		// Row i is placed at x = i * 30, so row 36 lands at 1080, the last index produced by
		// buildXLabels.
		for (int i = 0; i <= 36; i++) {
			float top3 = classifiers.get(i).plus3Sd;
			float top2 = classifiers.get(i).plus2Sd;
			float bottom2 = classifiers.get(i).minus2Sd;
			float bottom3 = classifiers.get(i).minus3Sd;

			plus3Entries.add(new com.github.mikephil.charting.a.l(top3, i * 30));
			plus2Entries.add(new com.github.mikephil.charting.a.l(top2, i * 30));
			minus2Entries.add(new com.github.mikephil.charting.a.l(bottom2, i * 30));
			minus3Entries.add(new com.github.mikephil.charting.a.l(bottom3, i * 30));
		}
		// All four curves get the same calls with identical arguments and color, so they differ
		// only in their values and names.
		com.github.mikephil.charting.a.n plus3Set = new com.github.mikephil.charting.a.n(plus3Entries, "plus3SD");
		plus3Set.b(1.0F);
		plus3Set.a(false);
		plus3Set.b(true);
		plus3Set.a(Color.rgb(244, 117, 117));

		com.github.mikephil.charting.a.n plus2Set = new com.github.mikephil.charting.a.n(plus2Entries, "plus2SD");
		plus2Set.b(1.0F);
		plus2Set.a(false);
		plus2Set.b(true);
		plus2Set.a(Color.rgb(244, 117, 117));

		com.github.mikephil.charting.a.n minus2Set = new com.github.mikephil.charting.a.n(minus2Entries, "minus2SD");
		minus2Set.b(1.0F);
		minus2Set.a(false);
		minus2Set.b(true);
		minus2Set.a(Color.rgb(244, 117, 117));

		com.github.mikephil.charting.a.n minus3Set = new com.github.mikephil.charting.a.n(minus3Entries, "minus3SD");
		minus3Set.b(1.0F);
		minus3Set.a(false);
		minus3Set.b(true);
		minus3Set.a(Color.rgb(244, 117, 117));

		// The list order is plus3, plus2, minus2, minus3, and buildChartData appends them after
		// the baby's own set.
		sets.add(plus3Set);
		sets.add(plus2Set);
		sets.add(minus2Set);
		sets.add(minus3Set);
		return sets;
	}

	/**
	 * Compares year, month and day in the default time zone, so 23:30 and 00:10 the next morning
	 * count as different days even though they are under an hour apart.
	 */
	public static boolean isSameDay(long time1, long time2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(time1);
		int year1 = cal1.get(Calendar.YEAR);
		int month1 = cal1.get(Calendar.MONTH);
		int day1 = cal1.get(Calendar.DAY_OF_MONTH);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(time2);
		int year2 = cal2.get(Calendar.YEAR);
		int month2 = cal2.get(Calendar.MONTH);
		int day2 = cal2.get(Calendar.DAY_OF_MONTH);

		return (year1 == year2) && (month1 == month2) && (day1 == day2);
	}

	/**
	 * The type goes into the arguments bundle so that it survives fragment recreation, and
	 * onCreate reads it back.
	 */
	public static GrowthChartFragment newInstance(int type) {
		GrowthChartFragment f = new GrowthChartFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);

		return f;
	}

	/**
	 * Needs rootView and pageController set first. The back and add buttons are routed to the page
	 * controller, while the list button and the four scale buttons come to onClick here.
	 */
	private void initViews() {
		titleView = (TextView) rootView.findViewById(R.id.tv_top_title);
		if (dataType == DataType.WEIGHT.getValue()) {
			titleView.setText("我的体重");
		} else {
			titleView.setText("我的身高");
		}
		chart = (LineChart) rootView.findViewById(R.id.lineChart);
		rootView.findViewById(R.id.btn_title_left).setOnClickListener(
				pageController);
		rootView.findViewById(R.id.btn_title_midright)
				.setOnClickListener(this);
		rootView.findViewById(R.id.btn_title_right).setOnClickListener(
				pageController);

		rootView.findViewById(R.id.week).setOnClickListener(this);
		rootView.findViewById(R.id.month).setOnClickListener(this);
		rootView.findViewById(R.id.quater).setOnClickListener(this);
		rootView.findViewById(R.id.year).setOnClickListener(this);

		generalInfo = (TextView) rootView.findViewById(R.id.general_info);
		avatar = (CircularImage) rootView.findViewById(R.id.baby_avatar);
		scaleGroup = (RadioGroup) rootView.findViewById(R.id.rg_scale_to);
	}

	/**
	 * Returns null when there is no current baby, no records of this type, or no record with
	 * NORMAL status.
	 */
	private com.github.mikephil.charting.a.m buildChartData() {

		Baby baby = BabyDataManager.getCurrentBaby();
		if (baby == null) {
			Log.e("XeightChartFragment", "baby does not exist!");
			return null;
		}
		List<BabyData> babyDatas = BabyDataManager.listRecords(dataType);

		if (babyDatas == null || babyDatas.size() == 0) {
			Log.e("XeightChartFragment", "baby data does not exist!");
			return null;
		}
		// Birth and record times are in seconds, since recordTime * 1000 gives milliseconds, so
		// dividing by 86400 yields whole days since the epoch. x is the day difference: a birth at
		// 0 and a record at 864000 give x = 10.
		int birth = baby.getBirth()/86400;

		// only the last record of each day is plotted
		ArrayList<com.github.mikephil.charting.a.l> babyEntries = new ArrayList<com.github.mikephil.charting.a.l>();
		long lastTimeLong = 0;
		com.github.mikephil.charting.a.l lastEntry = null;

		int i;
		for (i = 0; i < babyDatas.size(); i++) {

			BabyData d = babyDatas.get(i);
			// Records whose status is not NORMAL are skipped and never reach the day merge.
			if (d.getStatus() != RecordStatus.NORMAL.getValue()) {
				continue;
			}
			long recordTime = d.getRecordTime();
			long day = recordTime/86400;
			long time = recordTime * 1000;

			float xeight = d.getXeight();
			float value;
			// For display, weight is divided by 1000 and height by 10, so 3500 becomes 3.5 and 650
			// becomes 65.0.
			if (dataType == DataType.WEIGHT.getValue()) {
				value = xeight / 1000f;
			} else {
				value = xeight / 10f;
			}

			if (lastEntry == null) {
				lastEntry = new com.github.mikephil.charting.a.l(value, (int)day - birth);
				lastTimeLong = time;
			} else {
				// An entry is kept only when the next kept record is on a different day, counted in
				// the same UTC days as x. Same-day records therefore merge only when they are
				// adjacent in the list, and the later one wins.
				if (lastTimeLong / 1000 / 86400 != day) {
					babyEntries.add(lastEntry);
				}
				lastEntry = new com.github.mikephil.charting.a.l(value, (int)day - birth);
				lastTimeLong = time;
			}

		}
		
		// The loop has no break, so this branch is always taken. lastEntry is null only when every
		// record was skipped, and then there is nothing to draw.
		if (i == babyDatas.size()) {
			if (lastEntry == null) {
				return null;
			} else {
				babyEntries.add(lastEntry);
			}
		}
		com.github.mikephil.charting.a.n babySet = new com.github.mikephil.charting.a.n(babyEntries, "Baby DataSet");
		babySet.b(3.0F);
		babySet.a(5.0F);

		babySet.e(Color.rgb(253, 172, 172));
		babySet.h(Color.rgb(253, 172, 172));

		babySet.a(Color.rgb(112, 117, 177));

		// The baby's set comes first, followed by the four curves from buildSdLines.
		ArrayList<com.github.mikephil.charting.a.n> dataSets = new ArrayList<com.github.mikephil.charting.a.n>();
		dataSets.add(babySet);
		dataSets.addAll(buildSdLines(baby.getGender(), dataType));

		return new com.github.mikephil.charting.a.m(buildXLabels(birth),
				dataSets);

	}

	/**
	 * Produces 1081 labels, index 0 to 1080, each holding the absolute day number birth + index
	 * rather than the age; birth 18000 gives labels 18000 to 19080.
	 */
	private ArrayList<String> buildXLabels(int birth) {
		ArrayList<String> xvalues = new ArrayList<String>();
		/*
		 * we set the day count to 36 months: 1080 days
		 */
		for (int i = 0; i <= 1080; i++) {
			xvalues.add(String.valueOf(birth + i));
		}
		return xvalues;
	}

	/**
	 * An id of -1 means there is no current baby, and a null bitmap leaves the avatar image
	 * unchanged.
	 */
	public void refreshHeader() {
		generalInfo.setText(AgeCalculator.describeAge());

		int id = BabyDataManager.getCurrentBabyId();
		if (id != -1) {
			Bitmap bmp = AvatarStorage.loadAvatar(id);
			if (bmp != null) {
				avatar.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onDataChanged(int eventType) {
	}
	
	/**
	 * BabyPageController finds this method by reflection to choose the type of a new record;
	 * renaming it makes that screen fall back to weight.
	 */
	public int getDataType(){
		return dataType;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the five handled below keep 7 as the count.
		int visibleCount = 7;
		switch (v.getId()) {

		case R.id.btn_title_midright:

			Fragment f = RecordListFragment
					.newInstance(dataType);

			// Unlike the chart opened from the list, this replace is not added to the back stack.
			activity.getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.scalex_enter,
							R.animator.scalex_exit)
					.replace(R.id.baby_pager, f).commit();
			// Returns here so that the call after the switch runs only for the four scale buttons.
			return;
		case R.id.week:
			visibleCount = 8;
			break;
		case R.id.month:
			visibleCount = 31;
			break;
		case R.id.quater:
			visibleCount = 93;
			break;
		case R.id.year:
			visibleCount = 366;
			break;
		}
		chart.b(visibleCount, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		if (args != null) {
			// Any stored type other than weight becomes height; without arguments, dataType keeps
			// its field default of 0.
			int type = args.getInt("type", 0);
			if (type == DataType.WEIGHT.getValue()) {
				dataType = DataType.WEIGHT.getValue();
			} else {
				dataType = DataType.HEIGHT.getValue();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("XeightChartFragment", "XeightChartFragment onCreateView");
		// The host must be a DesktopActivity, and pageController must be set before initViews
		// hands it to the title buttons.
		activity = (DesktopActivity) getActivity();
		pageController = activity.getPageController();

		rootView = inflater.inflate(R.layout.xeight_fragment, container, false);

		initViews();

		com.github.mikephil.charting.e.p y = chart.getYLabels();

		y.a(new AxisValueFormatter(this, dataType));
		y.a(Color.WHITE);
		y.a(12.0F);
		y.b(8);
		chart.setDescription("");
		chart.setDrawVerticalGrid(true);
		chart.setDrawGridBackground(false);
		chart.setDrawLegend(false);
		chart.setStartAtZero(false);
		chart.setGridColor(0xffced6e6);
		com.github.mikephil.charting.charts.c[] pos = { com.github.mikephil.charting.charts.c.LEFT,
				com.github.mikephil.charting.charts.c.BOTTOM };
		chart.setBorderPositions(pos);
		chart.setBorderWidth(1);
		chart.setBorderColor(Color.WHITE);

		com.github.mikephil.charting.e.n x = chart.getXLabels();
		x.a(com.github.mikephil.charting.e.o.BOTTOM);
		x.a(Color.WHITE);
		x.a(12.0F);

		chart.setDrawYValues(false);

		BabyMarkerView mv = new BabyMarkerView(getActivity(),
				R.layout.custom_marker_view, dataType);

		chart.setMarkerView(mv);
		// The data is built only once here, and onDataChanged is empty, so new records appear only
		// when the view is created again.
		chart.setData(buildChartData());
		chart.setTouchCallback(new ChartTouchListener(this));
		chart.b(62, 0);
		return rootView;
	}

	@Override
	public void onPause() {
		Log.d("XeightChartFragment", "onPause");
		// Unregistering on pause pairs with the registration in onResume, so listener
		// registrations do not pile up across resumes.
		BabyDataManager.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d("XeightChartFragment", "onResume");
		BabyDataManager.addListener(this);

		// Refreshing on every resume means the age text and the avatar are recomputed each time
		// the fragment comes back.
		refreshHeader();
		super.onResume();
	}

}
