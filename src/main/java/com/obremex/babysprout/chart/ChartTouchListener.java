package com.obremex.babysprout.chart;

/**
 * Clears the scale selection when the chart is touched.
 */
class ChartTouchListener implements com.github.mikephil.charting.charts.d {
	final GrowthChartFragment fragment;

	ChartTouchListener(GrowthChartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a() {
		// scaleGroup is only set once initViews has run.
		fragment.scaleGroup.clearCheck();
	}
}
