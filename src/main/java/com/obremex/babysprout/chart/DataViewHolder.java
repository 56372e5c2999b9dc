/*
 * Caches the time, value, unit and divider views of one list row, along with a link to the adapter
 * that owns it.
 */
package com.obremex.babysprout.chart;

import android.widget.ImageView;
import android.widget.TextView;

class DataViewHolder {
    TextView timeView;
    TextView valueView;
    TextView unitView;
    ImageView dividerView;
    final RecordListAdapter adapter;
    DataViewHolder(RecordListAdapter adapter) {
        this.adapter = adapter;
    }
}
