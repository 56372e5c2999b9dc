/*
 * Renders month groups as headers and their DataRecord rows as children of an ExpandableListView.
 * Every getter indexes the fragment's shared groups list by position. The fragment's dataType
 * chooses between weight and height formatting. Child rows are recycled through a view holder kept
 * in each view's tag.
 */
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
public class RecordListAdapter extends BaseExpandableListAdapter {
    /**
     * Read on every child bind, both for dataType and for resources.
     */
    final RecordListFragment fragment;
    private Context context;
    private List<RecordGroup> groups;
    private LayoutInflater inflater;

    /**
     * groups is kept as given rather than copied, so the fragment and the adapter see one list.
     */
    public RecordListAdapter(RecordListFragment fragment, Context context, List groups) {
        super();
        this.context = null;
        this.groups = null;
        this.inflater = null;
        this.fragment = fragment;
        Log.d("DataListAdapter", "DataListAdapter constructor");
        this.context = context;
        this.groups = groups;
        // The inflater from this context builds both group and child rows.
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions must be in range. An out-of-range position throws from the list.
        return this.groups.get(groupPosition).entries.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions. hasStableIds returns false, so they are not kept across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DataViewHolder dataViewHolder;
        // Rows are recycled, and the holder in the tag saves repeated findViewById calls.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.datalist_child, parent, false);
            dataViewHolder = new DataViewHolder(this);
            dataViewHolder.timeView = (TextView) convertView.findViewById(R.id.datalist_time);
            dataViewHolder.valueView = (TextView) convertView.findViewById(R.id.datalist_value);
            dataViewHolder.unitView = (TextView) convertView.findViewById(R.id.datalist_unit);
            dataViewHolder.dividerView = (ImageView) convertView.findViewById(R.id.datalist_child_divider);
            convertView.setTag(dataViewHolder);
        } else {
            dataViewHolder = (DataViewHolder) convertView.getTag();
        }
        DataRecord dataRecord = this.groups.get(groupPosition).entries.get(childPosition);
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Two-digit fields, for example "05日  09时07分".
        dataViewHolder.timeView.setText(decimalFormat.format(dataRecord.day) + "日  " + decimalFormat.format(dataRecord.hour) + "时" + decimalFormat.format(dataRecord.minute) + "分");
        // The value view's own paint is measured, so the fixed width matches its font and size.
        TextPaint paint = dataViewHolder.valueView.getPaint();
        DecimalFormat valueFormat;
        int width;
        // Weight rows get an icon and three decimals. Height rows get the centimeter unit and one
        // decimal.
        if (this.fragment.dataType == DataType.WEIGHT.getValue()) {
            // setCompoundDrawables draws with the bounds it is given, so the bounds are set from
            // the drawable's minimum size first.
            Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.bbt_ic_list_weight);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dataViewHolder.timeView.setCompoundDrawables(drawable, null, null, null);
            // A fixed width from a wide sample keeps the values lined up in one column.
            width = (int) paint.measureText("11.111");
            // Always three decimals and at least one integer digit: 8.45 prints as 8.450 and 0.5
            // as 0.500.
            valueFormat = new DecimalFormat("#0.000");
        } else {
            dataViewHolder.unitView.setText(R.string.centimeter);
            width = (int) paint.measureText("111.1");
            // One decimal: 72.5 prints as 72.5 and 72 as 72.0.
            valueFormat = new DecimalFormat("#0.0");
        }
        // The value arrives already scaled by loadData, so it is shown without further division.
        dataViewHolder.valueView.setText(valueFormat.format(dataRecord.value));
        dataViewHolder.valueView.setWidth(width);
        // isLastChild marks the last child, so the last row of a month has no divider.
        if (isLastChild) {
            dataViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            dataViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.d("DataListAdapter", "getChildrenCount:" + this.groups.get(groupPosition).entries.size());
        return this.groups.get(groupPosition).entries.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        Log.d("DataListAdapter", "getGroupCount:" + this.groups.size());
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions too.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        if (convertView == null) {
            groupView = this.inflater.inflate(R.layout.datalist_group, parent, false);
        } else {
            groupView = convertView;
        }
        ((TextView) groupView.findViewById(R.id.datalist_date)).setText(String.valueOf(this.groups.get(groupPosition).year) + "年" + (this.groups.get(groupPosition).month + 1) + "月");
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
