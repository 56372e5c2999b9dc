package com.obremex.babysprout.chart;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached child views for one recycled row, stored in that row's tag.
 */
class DataViewHolder {
    TextView timeView;
    TextView valueView;
    TextView unitView;
    ImageView dividerView;
    final DataListAdapter2 adapter;
    DataViewHolder(DataListAdapter2 adapter) {
        this.adapter = adapter;
    }
}
