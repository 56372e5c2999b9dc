/*
 * Month bucket for the unclaimed list: a year, a zero-based Calendar month and the points that
 * fall in it.
 */
package com.obremex.babysprout.chart;

import java.util.ArrayList;
import java.util.List;

public class DataGroup{
    public int month;
    public int year;
    final DataListFragment owner;
	List<DataPoint> points;

	public DataGroup(DataListFragment dataListFragment)
    {
        this.owner = dataListFragment;
        points = new ArrayList<DataPoint>();
    }

}
