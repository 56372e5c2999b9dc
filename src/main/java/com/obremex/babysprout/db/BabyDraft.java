/*
 * Every field is a String, including ids, dates and initial measurements, so whatever converts it
 * must parse each value.
 */
package com.obremex.babysprout.db;

/**
 * A baby as text fields, as the server sends and receives it. BabyDataManager.createBaby turns it
 * into a Baby.
 */
public class BabyDraft {
    public String id;
    public String userId;
    public String nickName;
    public String birth;
    public String gender;
    public String portrait;
    public String status;
    public String updateTime;
    public String initHeight;
    public String initWeight;
}
