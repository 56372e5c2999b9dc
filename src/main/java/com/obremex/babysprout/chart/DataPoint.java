/*
 * One unclaimed reading in its month group: the local day and time, the scaled and raw values, and
 * the seconds timestamp used to find its record.
 */
package com.obremex.babysprout.chart;

public class DataPoint{
    final DataListFragment owner;
	int day;
	float value;
	int hour;
	int minute;
	int timestamp;
	int rawValue;// 记录原始数值

	public DataPoint(DataListFragment dataListFragment)
    {
        this.owner = dataListFragment;
    }
}
