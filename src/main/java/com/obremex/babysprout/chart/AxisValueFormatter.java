/*
 * Picks a decimal pattern once, in the constructor, from the data type, then applies it to every
 * axis value the chart asks to label.
 */
package com.obremex.babysprout.chart;

import com.obremex.babysprout.db.DataType;

import java.text.DecimalFormat;

/**
 * Formats the y-axis values of the growth chart.
 */
class AxisValueFormatter implements com.github.mikephil.charting.e.m {
    private DecimalFormat formatter;

    final GrowthChartFragment fragment;

    public AxisValueFormatter(GrowthChartFragment fragment, int dataType) {
        this.fragment = fragment;
        // Weight gets two decimals and any other type gets one, so 3.456 prints as 3.46 for weight
        // and 65.27 prints as 65.3 for height.
        if (dataType == DataType.WEIGHT.getValue()) {
            formatter = new DecimalFormat("#0.00");
        } else {
            formatter = new DecimalFormat("#0.0"); // use one decimal
        }
    }

    @Override
    public String a(float value) {
        return formatter.format(value);
    }
}
