package com.obremex.babysprout.chart;

/**
 * One list row. value is rawValue scaled to kilograms or centimeters, and recordTime is in
 * seconds.
 */
public class DataRecord {
    int day;
    int rawValue;
    final DataListFragment2 fragment;
    int recordTime;
    int hour;
    int minute;
    float value;


    public DataRecord(DataListFragment2 fragment) {
        this.fragment = fragment;
    }
}
