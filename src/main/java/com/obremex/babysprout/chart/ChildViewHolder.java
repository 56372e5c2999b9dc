/*
 * Caches a data-list row's subviews, so a recycled row is bound again without repeated
 * findViewById lookups.
 */
package com.obremex.babysprout.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
    final DataListAdapter adapter;
    TextView timeView;
	TextView valueView;
	TextView unitView;
	ImageView dividerView;//分隔线
	View claimButton;
    ChildViewHolder(DataListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
