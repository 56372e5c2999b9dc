/*
 * Every field is a String, so callers format and parse the numbers. RecordListFragment's delete
 * fills only four of them.
 */
package com.obremex.babysprout.db;

/**
 * A weight or height record as text fields, as the server sends and receives it.
 * BabyDataManager.createRecord turns it into a BabyData.
 */
public class BabyDataInput {
    public String babyId;
    public String recordTime;
    public String updateTime;
    public String type;
    public String xeight;
    public String status;
    public String comment;
}
