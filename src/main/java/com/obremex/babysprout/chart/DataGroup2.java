package com.obremex.babysprout.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of one month. month is Calendar's zero-based month, and entries keep the order they were
 * added in.
 */
public class DataGroup2 {
    public int year;
    public int month;
    final DataListFragment2 fragment;
    List<DataRecord> entries;
    public DataGroup2(DataListFragment2 fragment) {
        this.fragment = fragment;
        this.entries = new ArrayList<DataRecord>();
    }
}
