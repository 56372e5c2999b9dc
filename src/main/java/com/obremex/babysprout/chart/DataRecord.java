/*
 * Plain holder for one list entry's day, time parts and values, tied to its owning fragment.
 */
package com.obremex.babysprout.chart;

public class DataRecord {
    int day;
    int rawValue;
    final RecordListFragment fragment;
    int recordTime;
    int hour;
    int minute;
    float value;


    public DataRecord(RecordListFragment fragment) {
        this.fragment = fragment;
    }
}
