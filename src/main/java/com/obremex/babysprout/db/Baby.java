package com.obremex.babysprout.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "baby")
public class Baby {
    /**
     * Filled with the baby_data rows whose baby_id column equals this baby's id.
     */
    @Finder(valueColumn = "id", targetColumn = "baby_id")
    public com.lidroid.xutils.db.b.e<BabyData> babyData;
    /**
     * -1 marks an id that has not been assigned yet, the same value getCurrentBabyId returns when
     * there is no baby.
     */
    @NoAutoIncrement
    private int id = -1;
    @Column(column = "user_id")
    private int userId = -1;
    @Column(column = "nick_name")
    private String nickName = "";
    @Column(column = "birth")
    private int birth;
    @Column(column = "gender")
    private int gender;
    /**
     * -1 means unset; createBaby always replaces it, using NORMAL when the draft gives no status.
     */
    @Column(column = "status")
    private int status = -1;
    @Column(column = "portrait")
    private String portrait = "";
    /**
     * createBaby sets this to the current clock in seconds when the draft gives no value.
     */
    @Column(column = "update_time")
    private int updateTime = -1;
    /**
     * The initial measurements are whole numbers; createBaby truncates the decimal text from the
     * draft.
     */
    @Column(column = "init_height")
    private int initHeight;
    @Column(column = "init_weight")
    private int initWeight;

    public int getBirth() {
        return birth;
    }

    public void setBirth(int birth) {
        this.birth = birth;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInitHeight() {
        return initHeight;
    }

    public void setInitHeight(int initHeight) {
        this.initHeight = initHeight;
    }

    public int getInitWeight() {
        return initWeight;
    }

    public void setInitWeight(int initWeight) {
        this.initWeight = initWeight;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "Baby {" +
                "id='" + getId() + '\'' +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", birth='" + birth + '\'' +
                ", gender='" + gender + '\'' +
                ", status='" + status + '\'' +
                ", portrait='" + portrait + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", initHeight='" + initHeight + '\'' +
                ", initWeight='" + initWeight + '\'' +
                '}';
    }
}
