/*
 * Lists the records still marked UNCLAIMED for one data type in an expandable list, grouped by
 * calendar year and month, and lets the user delete a record from its context menu. onCreate picks
 * weight or height from the "type" argument. onCreateView loads the groups, hands that same list
 * to a DataListAdapter and registers the context menu, and onResume expands every group. Deleting
 * marks the record DELETED and saves it, then removes the row (and an emptied group) and reports
 * the change through UpdateRecord, the same pattern ConfirmClaimListener uses for claiming.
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

public class DataListFragment extends Fragment
{
    private BabyPageController titleBarListener;
    private View rootView;
    private TextView titleText;
    private ImageView rightButton, midRightButton;
    // baby data类型，身高/体重
    int dataType;

    /**
     * Built by loadData and shared by reference with the adapter, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<DataGroup> groups = new ArrayList<DataGroup>();
    private DataListAdapter adapter = null;
    /**
     * Menu item id of the only context-menu action; onContextItemSelected matches on it.
     */
    private static final int DELETE = 1;

    private ExpandableListView expandableList;
    private DesktopActivity activity;

    /**
     * 加载未认领的记录，按年月分组
     */
    private void loadData()
    {
        // With no records, the method returns before clearing, so groups keeps its current
        // contents.
        List<BabyData> records = BabyDataManager.listRecords(this.dataType);
        if (records == null || records.size() == 0)
        {
            Log.e("UnknownDataFragment", "baby data does not exist!");
            return;
        }
        groups.clear();//清空原数据
        // Walks the records from last to first. Groups are appended in the order their month is
        // first met in this walk, and points keep that order within a group.
        for (int index = records.size()-1; index >= 0; index--)
        {

            BabyData data = records.get(index);
            if (data.getStatus() != RecordStatus.UNCLAIMED.getValue())
            	continue;
            final DataPoint point = new DataPoint(this);// 数据
            // 取到timestamp
            long recordTime = data.getRecordTime();
            // recordTime is in seconds, since it is multiplied by 1000 for Calendar. It is stored
            // truncated to int as the point's key for getRecordByTime.
            point.timestamp = (int) recordTime;
            // Calendar uses the device's default time zone, so the day, the time and the
            // year-month grouping all follow local time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(recordTime * 1000);
            int year = calendar.get(Calendar.YEAR);// 这个date所在的年份
            int month = calendar.get(Calendar.MONTH);// 这个date所在的月份
            boolean sameGroup = false;// 用来标记是否已有同年同月的分组
            point.day = calendar.get(Calendar.DAY_OF_MONTH);
            point.hour = calendar.get(Calendar.HOUR_OF_DAY);
            point.minute = calendar.get(Calendar.MINUTE);
            point.rawValue = data.getXeight();
            point.value = point.rawValue;
            // Raw values are scaled for display: a weight of 3250 becomes 3.25 and a height of 505
            // becomes 50.5, while rawValue keeps the unscaled number.
            if (this.dataType == DataType.WEIGHT.getValue())
            {
                point.value /= 1000f;
            }
            else
            {
                point.value /= 10f;
            }
            // 归入同年同月的分组
            for (int i = 0; i < groups.size(); i++) {
                final DataGroup dataGroup = groups.get(i);
                if (dataGroup.year == year && dataGroup.month == month) {
                    sameGroup = true;// 同一组
                    dataGroup.points.add(point);
                }
            }
            if (!sameGroup) {// 不同组，设定新建一个group
                DataGroup newDataGroup = new DataGroup(this);
                newDataGroup.year = year;
                newDataGroup.month = month;
                newDataGroup.points.add(point);// 第一个item要加上
                groups.add(newDataGroup);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Only child rows are handled; group headers and any other items fall through to super.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuItem
                .getMenuInfo();
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            final DataGroup dataGroup = this.groups.get(groupPos);
            final DataPoint dataPoint = dataGroup.points.get(childPos);
            BabyData data;
            BabyDataInput input;
            switch (menuItem.getItemId())
            {
                case DELETE:
                    // The record is looked up by timestamp and type, marked DELETED and saved
                    // before the list changes. A missing record or a failed save still returns
                    // true, which consumes the item and leaves the row in place.
                    data = BabyDataManager.getRecordByTime(dataPoint.timestamp,
                            dataType);
                    if (data != null)
                    {
                        data.setUpdateTime(-1);//设定status为deleted
                        data.setStatus(RecordStatus.DELETED.getValue());
                        if (!BabyDataManager.saveRecord(data))
                        {
                            // fail, do nothing
                            return true;
                        }
                    }
                    else
                    {
                        // 不存在，直接返回
                        return true;
                    }
                    //success
                    dataGroup.points.remove(dataPoint);
                    if (dataGroup.points.size() == 0) {
                        this.groups.remove(dataGroup);// 删除相应的分组
                    }
                    this.adapter.notifyDataSetChanged();
                    // The backend update carries only the baby id, the record time, the type and
                    // the status.
                    input = new BabyDataInput();
                    input.babyId = String.valueOf(data.baby.getId());
                    input.recordTime = String.valueOf(data.getRecordTime());
                    input.type = DataType.nameOf(data.getType());
                    input.status = RecordStatus.nameOf(data.getStatus());
                    // 更新后台
                    new UpdateRecord(false).updateRecord(input).execute();
                    return true;
                default:
                    break;

            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any type other than WEIGHT, including a missing key, selects HEIGHT; with no arguments
        // at all, dataType keeps its default of 0.
        Bundle args = this.getArguments();
        if (args != null)
        {
            int type = args.getInt("type", 0);
            if (type == DataType.WEIGHT.getValue())
            {
                this.dataType = DataType.WEIGHT.getValue();
            }
            else
            {
                this.dataType = DataType.HEIGHT.getValue();
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // The menu is registered only on the expandable list, so menuInfo is its
        // ExpandableListContextMenuInfo.
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        View targetView = info.targetView;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
        {
            TextView timeText = (TextView) targetView.findViewById(R.id.datalist_time);
            TextView valueText = (TextView) targetView.findViewById(R.id.datalist_value);
            String title;
            String unit;
            if (this.dataType == DataType.WEIGHT.getValue())
            {
                title = this.activity.getResources().getString(R.string.data_weight);
                unit = this.activity.getResources().getString(R.string.kilogram);
            }
            else
            {
                title = this.activity.getResources().getString(R.string.data_height);
                unit = this.activity.getResources().getString(R.string.centimeter);
            }
            // The header reuses the row's displayed text: the time, two spaces, the type title,
            // the value and the unit.
            contextMenu.setHeaderTitle(
                    new StringBuilder(timeText.getText().toString())
                            .append("  ").append(title)
                            .append(valueText.getText().toString())
                            .append(unit).toString());
            contextMenu.add(0, DELETE, 1, R.string.delete);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        activity = (DesktopActivity) this.getActivity();
        titleBarListener = activity.getPageController();
        rootView = inflater.inflate(R.layout.datalist_fragment, container, false);
        // 调整页面：左右按钮
        View backButton = rootView.findViewById(R.id.btn_title_left);
        backButton.setOnClickListener(titleBarListener);
        this.midRightButton = (ImageView) rootView.findViewById(R.id.btn_title_midright);
        // Both right-hand title buttons are hidden, so only the back button stays active.
        this.midRightButton.setVisibility(View.INVISIBLE);
        this.rightButton = (ImageView) rootView.findViewById(R.id.btn_title_right);
        this.rightButton.setVisibility(View.INVISIBLE);
        this.titleText = (TextView) rootView.findViewById(R.id.tv_top_title);
        titleText.setText("未认领数据");
        expandableList = (ExpandableListView) rootView.findViewById(R.id.datalist_expandable);
        // Groups are loaded before the adapter is created, so the first layout already shows them.
        this.loadData();

        this.adapter = new DataListAdapter(this, this.activity, groups);
        expandableList.setAdapter(this.adapter);
        registerForContextMenu(expandableList);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Every group is expanded on each resume, so all rows show without tapping a header.
        for (int i = 0; i < this.groups.size(); i++) {
            this.expandableList.expandGroup(i);
        }
    }

}
