/*
 * Handles the OK button of the claim dialog for one unclaimed data point. It finds the stored
 * record by the point's timestamp and the list's data type, marks it NORMAL and saves it. Only if
 * the save succeeds does it take the point out of the shared group list, drop the group once it is
 * empty, refresh the adapter and send the record's values to the backend through UpdateRecord.
 */
package com.obremex.babysprout.chart;

import android.content.DialogInterface;

import com.obremex.babysprout.api.UpdateRecord;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;

class ConfirmClaimListener implements DialogInterface.OnClickListener
{
    private final DataGroup group;
    private final DataPoint point;
    final DataListAdapter adapter;
    ConfirmClaimListener(DataListAdapter adapter, DataPoint dataPoint,
            DataGroup group)
    {
        this.adapter = adapter;
        this.point = dataPoint;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BabyData data;
        data = BabyDataManager.getRecordByTime(point.timestamp,
                this.adapter.fragment.dataType);
        // A missing record or a failed save returns without touching the list, so the row stays
        // visible.
        if (data != null) {
            data.setUpdateTime(-1);
            data.setStatus(RecordStatus.NORMAL.getValue());
            if (!BabyDataManager.saveRecord(data)) {
                // fail, do nothing
                return;
            }
        }
        else {
            // 不存在，直接返回
            return;
        }
        // success
        this.group.points.remove(this.point);
        // Removing the emptied group keeps the list from showing a month header with no rows under
        // it.
        if (this.group.points.size() == 0) {
            this.adapter.groups.remove(this.group);// 删除相应的分组
        }
        this.adapter.notifyDataSetChanged();
        BabyDataInput input;
        input = new BabyDataInput();
        input.babyId = String.valueOf(data.baby.getId());
        input.recordTime = String.valueOf(data.getRecordTime());
        input.type = DataType.nameOf(data.getType());
        input.status = RecordStatus.nameOf(data.getStatus());
        input.xeight = String.valueOf(data.getXeight());
        input.comment = data.getComment();
        // 更新后台
        new UpdateRecord(false).updateRecord(input).execute();

    }

}
