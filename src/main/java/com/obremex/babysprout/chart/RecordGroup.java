/*
 * Holds the rows of one month for the record list. RecordListFragment.loadData fills it, and
 * RecordListAdapter reads its entries as child rows.
 */
package com.obremex.babysprout.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of one month. month is Calendar's zero-based month, and entries keep the order they were
 * added in.
 */
public class RecordGroup {
    public int year;
    public int month;
    final RecordListFragment fragment;
    List<DataRecord> entries;
    public RecordGroup(RecordListFragment fragment) {
        this.fragment = fragment;
        this.entries = new ArrayList<DataRecord>();
    }
}
