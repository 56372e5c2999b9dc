/*
 * Feeds the unclaimed-data screen's ExpandableListView from a list of month groups, each holding
 * data points. The list is the fragment's own groups list, so removals made by the fragment or by
 * ConfirmClaimListener appear after notifyDataSetChanged. Each child row shows a time, a formatted
 * value, a unit and a claim button. The button's tag records the row's positions, and a tap goes
 * through ClaimClickListener to confirmClaim and its dialog.
 */
package com.obremex.babysprout.chart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class DataListAdapter extends BaseExpandableListAdapter {
    final DataListFragment fragment;
	private Context context = null;
	/**
	 * This is the same List instance as DataListFragment's groups; ClaimClickListener reads it
	 * directly and ConfirmClaimListener changes it.
	 */
	List<DataGroup> groups = null;
	private LayoutInflater inflater = null;

	public DataListAdapter(DataListFragment dataListFragment, Context context,
			List groups) {

		super();
        this.fragment = dataListFragment;
		Log.d("DataListAdapter", "DataListAdapter constructor");
		this.context = context;
		this.groups = groups;
		this.inflater = LayoutInflater.from(this.context);

	}

    /**
     * Builds a confirmation dialog: OK runs ConfirmClaimListener on this point and group, and
     * Cancel only closes the dialog.
     */
    final void confirmClaim(final DataGroup dataGroup, final DataPoint dataPoint) {
        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
        alert.setTitle("确定认领该数据吗？");
        alert.setMessage("认领之后，该数据将被添加到宝宝的成长曲线之中");
        alert.setPositiveButton(R.string.OK, new ConfirmClaimListener(this, dataPoint, dataGroup));
        alert.setNegativeButton(R.string.cancel, new CancelClaimListener(this));
        Dialog dialog = alert.create();
        dialog.show();
    }


	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return this.groups.get(groupPosition).points.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which shift when rows are removed; this is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// New rows are inflated once, with their subviews cached in a ChildViewHolder stored as
		// the row's tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.datalist_child_unknown, parent, false);
			holder = new ChildViewHolder(this);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.datalist_time);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.datalist_value);
			holder.unitView = (TextView) convertView
					.findViewById(R.id.datalist_unit);
			holder.dividerView = (ImageView) convertView
					.findViewById(R.id.datalist_child_divider);
			holder.claimButton = convertView
					.findViewById(R.id.btn_unclaimed);
			convertView.setTag(holder);

		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		DataPoint point = this.groups.get(groupPosition).points
				.get(childPosition);
		// Pads each number to two digits: day 5, hour 9 and minute 3 give "05日  09时03分".
		DecimalFormat format = new DecimalFormat("00");
		holder.timeView.setText(
				new StringBuilder(format.format(point.day))
				.append("日  ").append(format.format(point.hour))
				.append("时").append(format.format(point.minute))
				.append("分").toString());
        final float value = point.value;
        TextPaint paint = holder.valueView.getPaint();
        // 测量宽度
        int width;
        DecimalFormat normalFormat;
        // Weight shows three decimals, so 3.25 becomes "3.250"; height shows one decimal, so 50.5
        // becomes "50.5", and gets the centimeter unit. The width is measured from a sample string
        // in the widest expected form, so values line up across rows.
        if (fragment.dataType == DataType.WEIGHT.getValue())
        {
            width = (int) paint.measureText("11.111");
            normalFormat = new DecimalFormat("#0.000");
        }
        else
        {
            holder.unitView.setText(R.string.centimeter);
            width = (int) paint.measureText("111.1");
            normalFormat = new DecimalFormat("#0.0");
        }
		holder.valueView.setText(normalFormat.format(value));
		holder.valueView.setWidth(width);
		if (isLastChild) {// 如果是该组最后一个，不需要分隔
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
        // A fresh tag and listener are set on each bind, because a recycled row may now stand at a
        // different group and child position.
        ClaimTag tag = new ClaimTag(this);
        tag.groupIndex = groupPosition;
        tag.childIndex = childPosition;
		holder.claimButton.setTag(tag);
        holder.claimButton.setOnClickListener(new ClaimClickListener(this));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.d("DataListAdapter", "getChildrenCount:"
				+ this.groups.get(groupPosition).points.size());

		return this.groups.get(groupPosition).points.size();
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

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.datalist_group, parent,
					false);
		}
		TextView dateView = (TextView) convertView
				.findViewById(R.id.datalist_date);
		int year = this.groups.get(groupPosition).year;
		int month = this.groups.get(groupPosition).month;
		// Calendar months start at 0, so month 0 is shown as 1月.
		dateView.setText(
		        new StringBuilder(String.valueOf(year)).append("年")
				.append(month + 1).append("月").toString());

		return convertView;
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
