/*
 * Holds one weight or height measurement as a row of baby_data, linked to its Baby through the
 * baby_id foreign key. The unique index on baby id, record time and type allows one row per baby,
 * moment and kind. BabyDataManager mirrors this by keying its caches on record time within each
 * type. Status and update time start at -1 so that saveRecord can tell they were never set.
 */
package com.obremex.babysprout.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "baby_data", execAfterTableCreated = "CREATE UNIQUE INDEX baby_data_index ON baby_data(baby_id,record_time,type)")
public class BabyData extends EntityBase implements Cloneable {
    /**
     * createRecord always sets this to 0, and isSameRecord treats a change in it as a real change.
     */
    @Column(column = "is_new")
    private int isNew;
    @Column(column = "record_time")
    private int recordTime;
    @Column(column = "update_time")
    private int updateTime = -1;
    @Column(column = "type")
    private int type;
    /**
     * Holds the measured value as an integer, a weight or a height depending on type.
     */
    @Column(column = "xeight")
    private int xeight;
    @Column(column = "status")
    private int status = -1;
    @Foreign(column = "baby_id", foreign = "id")
    public Baby baby;
    @Column(column = "comment")
    private String comment = "";
    /**
     * When true, isSameRecord counts this record as equal to any cached record at the same time,
     * so it never replaces that record.
     */
    public boolean fromScale = false;

    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int getXeight() {
        return xeight;
    }

    public void setXeight(int xeight) {
        this.xeight = xeight;
    }

    @Override
    public String toString() {
        return "BabyData {" +
                "id='" + getId() + '\'' +
                ", recordTime='" + recordTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", type='" + type + '\'' +
                ", xeight='" + xeight + '\'' +
                ", status='" + status + '\'' +
                ", isNew='" + isNew + '\'' +
                ", comment='" + comment + '\'' +
                ", baby='" + baby + '\'' +
                '}';
    }
}
