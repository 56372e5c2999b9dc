package com.obremex.babysprout.chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.DataType;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Reads the fragment's groups list directly, so changes there appear after notifyDataSetChanged.
 */
public class DataListAdapter2 extends BaseExpandableListAdapter {
    final DataListFragment2 fragment;
    private Context context;
    private List<DataGroup2> groups;
    private LayoutInflater inflater;

    public DataListAdapter2(DataListFragment2 fragment, Context context, List list) {
        super();
        this.context = null;
        this.groups = null;
        this.inflater = null;
        this.fragment = fragment;
        Log.d("DataListAdapter", "DataListAdapter constructor");
        this.context = context;
        this.groups = list;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int i, int i2) {
        return this.groups.get(i).entries.get(i2);
    }

    @Override
    public long getChildId(int i, int i2) {
        // Ids are positions. hasStableIds returns false, so they are not kept across data changes.
        return (long) i2;
    }

    @Override
    public View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        DataViewHolder dataViewHolder;
        // Rows are recycled, and the holder in the tag saves repeated findViewById calls.
        if (view == null) {
            view = this.inflater.inflate(R.layout.datalist_child, viewGroup, false);
            dataViewHolder = new DataViewHolder(this);
            dataViewHolder.timeView = (TextView) view.findViewById(R.id.datalist_time);
            dataViewHolder.valueView = (TextView) view.findViewById(R.id.datalist_value);
            dataViewHolder.unitView = (TextView) view.findViewById(R.id.datalist_unit);
            dataViewHolder.dividerView = (ImageView) view.findViewById(R.id.datalist_child_divider);
            view.setTag(dataViewHolder);
        } else {
            dataViewHolder = (DataViewHolder) view.getTag();
        }
        DataRecord dataRecord = this.groups.get(i).entries.get(i2);
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Two-digit fields, for example "05日  09时07分".
        dataViewHolder.timeView.setText(decimalFormat.format((long) dataRecord.day) + "日  " + decimalFormat.format((long) dataRecord.hour) + "时" + decimalFormat.format((long) dataRecord.minute) + "分");
        TextPaint paint = dataViewHolder.valueView.getPaint();
        DecimalFormat decimalFormat2;
        int measureText;
        // Weight rows get an icon and three decimals. Height rows get the centimeter unit and one
        // decimal.
        if (this.fragment.dataType == DataType.WEIGHT.getValue()) {
            Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.bbt_ic_list_weight);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dataViewHolder.timeView.setCompoundDrawables(drawable, null, null, null);
            // A fixed width from a wide sample keeps the values lined up in one column.
            measureText = (int) paint.measureText("11.111");
            decimalFormat2 = new DecimalFormat("#0.000");
        } else {
            dataViewHolder.unitView.setText((int) R.string.centimeter);
            measureText = (int) paint.measureText("111.1");
            decimalFormat2 = new DecimalFormat("#0.0");
        }
        dataViewHolder.valueView.setText(decimalFormat2.format((double) dataRecord.value));
        dataViewHolder.valueView.setWidth(measureText);
        // z marks the last child, so the last row of a month has no divider.
        if (z) {
            dataViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            dataViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        Log.d("DataListAdapter", "getChildrenCount:" + this.groups.get(i).entries.size());
        return this.groups.get(i).entries.size();
    }

    @Override
    public Object getGroup(int i) {
        return this.groups.get(i);
    }

    @Override
    public int getGroupCount() {
        Log.d("DataListAdapter", "getGroupCount:" + this.groups.size());
        return this.groups.size();
    }

    @Override
    public long getGroupId(int i) {
        return (long) i;
    }

    @Override
    public View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
        View inflate;
        if (view == null) {
            inflate = this.inflater.inflate(R.layout.datalist_group, viewGroup, false);
        } else {
            inflate = view;
        }
        ((TextView) inflate.findViewById(R.id.datalist_date)).setText(String.valueOf(this.groups.get(i).year) + "年" + (this.groups.get(i).month + 1) + "月");
        return inflate;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }
}
