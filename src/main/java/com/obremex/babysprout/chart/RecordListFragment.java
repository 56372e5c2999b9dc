/*
 * Shows one data type's records as month groups, newest first, and lets the user modify or delete
 * a row or switch to the chart. onCreate reads the type from the arguments. onCreateView builds
 * the groups with loadData and hands that same list to the adapter, and onResume expands every
 * group. Deleting edits the groups list in place and then calls notifyDataSetChanged, so the
 * adapter stays in step. Modify and the chart button replace this fragment in the pager. dataType
 * is package-visible because the adapter reads it.
 */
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
public class RecordListFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView. The click and menu handlers use it, so they work only after the view
     * has been created.
     */
    private DesktopActivity activity;
    private ImageView chartButton;
    /**
     * Holds the WEIGHT or HEIGHT value once onCreate has seen arguments.
     */
    int dataType;
    /**
     * Shared with the adapter. Change its contents in place rather than assigning a new list, or
     * the adapter keeps showing the old one.
     */
    private List<RecordGroup> groups;
    private ExpandableListView listView;
    private RecordListAdapter adapter;
    private TextView titleText;
    private View rootView;
    /**
     * The activity's page controller handles the left and right title buttons.
     */
    private BabyPageController titleBarListener;

    public RecordListFragment() {
        this.groups = new ArrayList<RecordGroup>();
        this.adapter = null;
    }

    /**
     * The type travels in the arguments so it survives fragment recreation.
     */
    public static RecordListFragment newInstance(int type) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Groups the normal records by year and month, newest first.
    private void loadData() {
        List<BabyData> records = BabyDataManager.listRecords(this.dataType);
        // A null or empty list returns early and leaves groups untouched.
        if (records == null || records.size() == 0) {
            Log.e("DataListFragment", "baby data does not exist!");
            return;
        }
        // The field outlives the view. When onCreateView runs again, for example on return from
        // the modify screen, clearing keeps loadData from appending duplicate groups.
        this.groups.clear();
        // Walks from the end, so rows and groups come out in the reverse of records order.
        for (int index = records.size() - 1; index >= 0; index--) {
            BabyData babyData = records.get(index);
            // Only NORMAL records are shown. Deleted and unclaimed ones are skipped.
            if (babyData.getStatus() == RecordStatus.NORMAL.getValue()) {
                DataRecord dataRecord = new DataRecord(this);
                long recordTime = babyData.getRecordTime();
                // Narrowed to int seconds. This value is later used to find the stored record for
                // modify and delete.
                dataRecord.recordTime = (int) recordTime;
                Calendar calendar = Calendar.getInstance();
                // recordTime is in seconds, so it is scaled to milliseconds. The product is a long
                // because recordTime is long. The default time zone decides the year, month, day
                // and hour.
                calendar.setTimeInMillis(1000 * recordTime);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based; getGroupView adds one for display.
                int month = calendar.get(Calendar.MONTH);
                dataRecord.day = calendar.get(Calendar.DAY_OF_MONTH);
                dataRecord.hour = calendar.get(Calendar.HOUR_OF_DAY);
                dataRecord.minute = calendar.get(Calendar.MINUTE);
                // The unscaled value is kept so that modify can pass the stored number back
                // unchanged.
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
                    RecordGroup group = this.groups.get(i);
                    if (group.year == year && group.month == month) {
                        group.entries.add(dataRecord);
                        found = true;
                    }
                }
                // For records ordered Jan 5, Feb 3, Feb 10, the walk makes the February group
                // first, holding 10 then 3, and then the January group holding 5.
                if (!found) {
                    RecordGroup newGroup = new RecordGroup(this);
                    newGroup.year = year;
                    newGroup.month = month;
                    newGroup.entries.add(dataRecord);
                    this.groups.add(newGroup);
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
        // The cast holds because the context menu is registered only on the expandable list.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();
        // Group headers fall through to super.
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int packedPositionGroup = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int packedPositionChild = ExpandableListView.getPackedPositionChild(info.packedPosition);
            // Group and child positions index the same list the adapter shows, so they name the
            // row that was long-pressed.
            RecordGroup group = this.groups.get(packedPositionGroup);
            DataRecord dataRecord = group.entries.get(packedPositionChild);
            // Ids 0 and 1 must match the items added in onCreateContextMenu.
            switch (menuItem.getItemId()) {
                case 0:
                    // The modify screen gets the row's time and its unscaled stored value. The
                    // back stack entry lets back return here, and that rebuilds the list through
                    // onCreateView.
                    NewDataFragment fragment = NewDataFragment.createForModify(this.dataType, dataRecord.recordTime, dataRecord.rawValue);
                    activity.getFragmentManager().beginTransaction()
                            .setCustomAnimations(
                                    R.animator.slide_vertical_bottom_in, R.animator.slide_vertical_top_out,
                                    R.animator.slide_vertical_top_in, R.animator.slide_vertical_bottom_out)
                            .replace(R.id.baby_pager, fragment).addToBackStack(null).commit();
                    return true;
                case 1:
                    // Mark the record deleted locally, then report the deletion.
                    BabyData record = BabyDataManager.getRecordByTime(dataRecord.recordTime, this.dataType);
                    if (record != null) {
                        // The DELETED status keeps the record out of loadData, which lists only
                        // NORMAL records.
                        record.setUpdateTime(-1);
                        record.setStatus(RecordStatus.DELETED.getValue());
                        // If the save fails, the list stays unchanged and nothing is sent.
                        if (!BabyDataManager.saveRecord(record)) {
                            return true;
                        }
                    }
                    // If no stored record exists, the row is still removed from the list but
                    // nothing is sent.
                    group.entries.remove(dataRecord);
                    // Drops an emptied month so no bare header remains.
                    if (group.entries.size() == 0) {
                        this.groups.remove(group);
                    }
                    // Called after both list edits, so the adapter never shows a position that has
                    // been removed.
                    this.adapter.notifyDataSetChanged();
                    if (record != null) {
                        BabyDataInput babyDataInput = new BabyDataInput();
                        // The message is filled from the stored record, not from the list row.
                        babyDataInput.babyId = String.valueOf(record.baby.getId());
                        babyDataInput.recordTime = String.valueOf(record.getRecordTime());
                        babyDataInput.type = DataType.nameOf(record.getType());
                        babyDataInput.status = RecordStatus.nameOf(record.getStatus());
                        // The request is sent after the list has changed, so the screen does not
                        // wait for it.
                        new UpdateRecord(false).updateRecord(babyDataInput).execute();
                    }
                    return true;
                default:
                    break;
            }
        }
        // Headers and unknown ids fall through to the default handling.
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // When the long-pressed item is a group header, the menu stays empty.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) contextMenuInfo;
        int packedPositionType = ExpandableListView.getPackedPositionType(info.packedPosition);
        View targetView = info.targetView;
        // Only child rows get a menu. The title is built from the row's displayed time and value
        // plus the type label and unit.
        if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            TextView timeText = (TextView) targetView.findViewById(R.id.datalist_time);
            TextView valueText = (TextView) targetView.findViewById(R.id.datalist_value);
            String label;
            String unit;
            if (this.dataType == DataType.WEIGHT.getValue()) {
                label = this.activity.getResources().getString(R.string.data_weight);
                unit = this.activity.getResources().getString(R.string.kilogram);
            } else {
                label = this.activity.getResources().getString(R.string.data_height);
                unit = this.activity.getResources().getString(R.string.centimeter);
            }
            contextMenu.setHeaderTitle(timeText.getText().toString() + "  " + label + valueText.getText().toString() + unit);
            // Group 0 with ids 0 and 1, in display order 0 then 1.
            contextMenu.add(0, 0, 0, R.string.modify);
            contextMenu.add(0, 1, 1, R.string.delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity kept here is used by the click, menu and adapter code.
        this.activity = (DesktopActivity) getActivity();
        titleBarListener = this.activity.getPageController();
        rootView = inflater.inflate(R.layout.datalist_fragment, container, false);
        rootView.findViewById(R.id.btn_title_left).setOnClickListener(titleBarListener);
        chartButton = (ImageView) this.rootView.findViewById(R.id.btn_title_midright);
        chartButton.setOnClickListener(this);
        chartButton.setImageResource(R.drawable.bbt_btn_show_chart);
        rootView.findViewById(R.id.btn_title_right).setOnClickListener(titleBarListener);
        titleText = (TextView) rootView.findViewById(R.id.tv_top_title);
        // dataType is already set here, because onCreate runs before onCreateView.
        if (this.dataType == DataType.WEIGHT.getValue()) {
            titleText.setText("我的体重");
        } else {
            titleText.setText("我的身高");
        }

        this.listView = (ExpandableListView) rootView.findViewById(R.id.datalist_expandable);
        // Must run before the adapter is built. The adapter gets this same groups list, so later
        // removals show after notifyDataSetChanged.
        loadData();
        this.adapter = new RecordListAdapter(this, this.activity, this.groups);
        this.listView.setAdapter(this.adapter);
        // Registering the list makes a long press call onCreateContextMenu with
        // ExpandableListContextMenuInfo.
        registerForContextMenu(this.listView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expands every month on each resume so rows show without tapping the headers.
        for (int i = 0; i < this.groups.size(); i++) {
            // The adapter is set in onCreateView, which always runs before onResume, so the group
            // positions exist here.
            this.listView.expandGroup(i);
        }
    }


}
