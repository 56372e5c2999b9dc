package com.obremex.babysprout.chart;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.R;
import com.obremex.babysprout.api.UpdateRecord;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;
import com.obremex.babysprout.ui.DesktopActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Weight or height records grouped by month in an expandable list. A context menu offers modify
 * and delete, and the title button switches to the chart.
 */
public class DataListFragment2 extends Fragment implements View.OnClickListener {
    private DesktopActivity activity;
    private ImageView chartButton;
    int dataType;
    private List<DataGroup2> groups;
    private ExpandableListView listView;
    private DataListAdapter2 adapter;
    private TextView titleText;
    private View rootView;
    private BabyPageController titleBarListener;

    public DataListFragment2() {
        this.groups = new ArrayList<DataGroup2>();
        this.adapter = null;
    }

    /**
     * The type travels in the arguments so it survives fragment recreation.
     */
    public static DataListFragment2 newInstance(int i) {
        DataListFragment2 dataListFragment2 = new DataListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        dataListFragment2.setArguments(bundle);
        return dataListFragment2;
    }

    // Groups the normal records by year and month, newest first.
    private void loadData() {
        List<BabyData> listRecords = BabyDataManager.listRecords(this.dataType);
        // A null or empty list returns early and leaves groups untouched.
        if (listRecords == null || listRecords.size() == 0) {
            Log.e("DataListFragment", "baby data does not exist!");
            return;
        }
        this.groups.clear();
        // Walks from the end, so rows and groups come out in the reverse of listRecords order.
        for (int size = listRecords.size() - 1; size >= 0; size--) {
            BabyData babyData = listRecords.get(size);
            if (babyData.getStatus() == RecordStatus.NORMAL.getValue()) {
                DataRecord dataRecord = new DataRecord(this);
                long recordTime = babyData.getRecordTime();
                // Narrowed to int seconds. This value is later used to find the stored record for
                // modify and delete.
                dataRecord.recordTime = (int) recordTime;
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(1000 * recordTime);
                // Calendar fields 1, 2, 5, 11 and 12 are YEAR, zero-based MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY and MINUTE.
                int year = instance.get(1);
                int month = instance.get(2);
                dataRecord.day = instance.get(5);
                dataRecord.hour = instance.get(11);
                dataRecord.minute = instance.get(12);
                dataRecord.rawValue = babyData.getXeight();
                dataRecord.value = (float) dataRecord.rawValue;
                // Weight is divided by 1000 and height by 10, so 8450 becomes 8.45 and 725 becomes
                // 72.5, matching the kilogram and centimeter units.
                if (this.dataType == DataType.WEIGHT.getValue()) {
                    dataRecord.value /= 1000.0f;
                } else {
                    dataRecord.value /= 10.0f;
                }
                boolean found = false;
                // A group is created only when none matched, so each year and month pair has at
                // most one group.
                for (int i = 0; i < this.groups.size(); i++) {
                    DataGroup2 dataGroup2 = this.groups.get(i);
                    if (dataGroup2.year == year && dataGroup2.month == month) {
                        dataGroup2.entries.add(dataRecord);
                        found = true;
                    }
                }
                if (!found) {
                    DataGroup2 dataGroup22 = new DataGroup2(this);
                    dataGroup22.year = year;
                    dataGroup22.month = month;
                    dataGroup22.entries.add(dataRecord);
                    this.groups.add(dataGroup22);
                }
            }
        }
    }

    public int getDataType() {
        return this.dataType;
    }

    @Override
    public void onClick(View view) {
        // Replaces the pager content with the chart for the same type, without adding a back stack
        // entry.
        activity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.scalex_enter, R.animator.scalex_exit)
                .replace(R.id.baby_pager, GrowthChartFragment.newInstance(this.dataType)).commit();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        ExpandableListView.ExpandableListContextMenuInfo expandableListContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();
        // Packed type 1 is a child row. Group headers fall through to super.
        if (ExpandableListView.getPackedPositionType(expandableListContextMenuInfo.packedPosition) == 1) {
            int packedPositionGroup = ExpandableListView.getPackedPositionGroup(expandableListContextMenuInfo.packedPosition);
            int packedPositionChild = ExpandableListView.getPackedPositionChild(expandableListContextMenuInfo.packedPosition);
            DataGroup2 dataGroup2 = this.groups.get(packedPositionGroup);
            DataRecord dataRecord = dataGroup2.entries.get(packedPositionChild);
            // Ids 0 and 1 must match the items added in onCreateContextMenu.
            switch (menuItem.getItemId()) {
                case 0:
                    NewDataFragment newInstance = NewDataFragment.createForModify(this.dataType, dataRecord.recordTime, dataRecord.rawValue);
                    activity.getFragmentManager().beginTransaction()
                            .setCustomAnimations(
                                    R.animator.slide_vertical_bottom_in, R.animator.slide_vertical_top_out,
                                    R.animator.slide_vertical_top_in, R.animator.slide_vertical_bottom_out)
                            .replace(R.id.baby_pager, newInstance).addToBackStack(null).commit();
                    return true;
                case 1:
                    // Mark the record deleted locally, then report the deletion.
                    BabyData richData = BabyDataManager.getRecordByTime(dataRecord.recordTime, this.dataType);
                    if (richData != null) {
                        // The DELETED status keeps the record out of loadData, which lists only
                        // NORMAL records.
                        richData.setUpdateTime(-1);
                        richData.setStatus(RecordStatus.DELETED.getValue());
                        // If the save fails, the list stays unchanged and nothing is sent.
                        if (!BabyDataManager.saveRecord(richData)) {
                            return true;
                        }
                    }
                    // If no stored record exists, the row is still removed from the list but
                    // nothing is sent.
                    dataGroup2.entries.remove(dataRecord);
                    // Drops an emptied month so no bare header remains.
                    if (dataGroup2.entries.size() == 0) {
                        this.groups.remove(dataGroup2);
                    }
                    this.adapter.notifyDataSetChanged();
                    if (richData != null) {
                        BabyDataInput babyDataInput = new BabyDataInput();
                        // The message is filled from the stored record, not from the list row.
                        babyDataInput.babyId = String.valueOf(richData.baby.getId());
                        babyDataInput.recordTime = String.valueOf(richData.getRecordTime());
                        babyDataInput.type = DataType.nameOf(richData.getType());
                        babyDataInput.status = RecordStatus.nameOf(richData.getStatus());
                        new UpdateRecord(false).updateRecord(babyDataInput).execute();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Any value other than WEIGHT, including the missing-key default 0, becomes HEIGHT.
            // With no arguments at all, dataType keeps its field default.
            if (arguments.getInt("type", 0) == DataType.WEIGHT.getValue()) {
                this.dataType = DataType.WEIGHT.getValue();
            } else {
                this.dataType = DataType.HEIGHT.getValue();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        ExpandableListView.ExpandableListContextMenuInfo expandableListContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) contextMenuInfo;
        int packedPositionType = ExpandableListView.getPackedPositionType(expandableListContextMenuInfo.packedPosition);
        View view2 = expandableListContextMenuInfo.targetView;
        // Only child rows get a menu. The title is built from the row's displayed time and value
        // plus the type label and unit.
        if (packedPositionType == 1) {
            TextView textView = (TextView) view2.findViewById(R.id.datalist_time);
            TextView textView2 = (TextView) view2.findViewById(R.id.datalist_value);
            String label;
            String unit;
            if (this.dataType == DataType.WEIGHT.getValue()) {
                label = this.activity.getResources().getString(R.string.data_weight);
                unit = this.activity.getResources().getString(R.string.kilogram);
            } else {
                label = this.activity.getResources().getString(R.string.data_height);
                unit = this.activity.getResources().getString(R.string.centimeter);
            }
            contextMenu.setHeaderTitle(textView.getText().toString() + "  " + label + textView2.getText().toString() + unit);
            contextMenu.add(0, 0, 0, R.string.modify);
            contextMenu.add(0, 1, 1, R.string.delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The activity kept here is used by the click, menu and adapter code.
        this.activity = (DesktopActivity) getActivity();
        titleBarListener = this.activity.getAdapter2();
        rootView = layoutInflater.inflate(R.layout.datalist_fragment, viewGroup, false);
        rootView.findViewById(R.id.btn_title_left).setOnClickListener(titleBarListener);
        chartButton = (ImageView) this.rootView.findViewById(R.id.btn_title_midright);
        chartButton.setOnClickListener(this);
        chartButton.setImageResource(R.drawable.bbt_btn_show_chart);
        rootView.findViewById(R.id.btn_title_right).setOnClickListener(titleBarListener);
        titleText = (TextView) rootView.findViewById(R.id.tv_top_title);
        if (this.dataType == DataType.WEIGHT.getValue()) {
            titleText.setText("我的体重");
        } else {
            titleText.setText("我的身高");
        }

        this.listView = (ExpandableListView) rootView.findViewById(R.id.datalist_expandable);
        // Must run before the adapter is built. The adapter gets this same groups list, so later
        // removals show after notifyDataSetChanged.
        loadData();
        this.adapter = new DataListAdapter2(this, this.activity, this.groups);
        this.listView.setAdapter(this.adapter);
        registerForContextMenu(this.listView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expands every month on each resume so rows show without tapping the headers.
        for (int i = 0; i < this.groups.size(); i++) {
            this.listView.expandGroup(i);
        }
    }


}
