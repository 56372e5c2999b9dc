/*
 * Keeps the current baby and an in-memory copy of its weight and height records in static state,
 * loaded from BabyDbManager when the class initializes. Every write goes through saveRecord or
 * createRecord. upsertRecord classifies the change under lock, updateLatest tracks the newest
 * NORMAL values, the unclaimed flag is adjusted, listeners receive integer events, and the
 * database write comes last. The events sent here are 1 for a new current baby, 2 for the latest
 * weight, 3 for the latest height and 4 for the unclaimed flag.
 */
package com.obremex.babysprout.db;

import com.obremex.babysprout.util.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BabyDataManager {

    private static Baby currentBaby = null;
    /**
     * Keyed by record time, so at most one record is cached per moment for each type, matching the
     * table's unique index.
     */
    private static TreeMap<Integer, BabyData> weightRecords = new TreeMap<>();
    private static TreeMap<Integer, BabyData> heightRecords = new TreeMap<>();
    /**
     * Guards both record maps and the unclaimed scan, while updateLatest locks the class instead.
     */
    private static String lock = "";
    private static BabyData latestWeight = null;
    private static BabyData latestHeight = null;
    /**
     * Reported by hasUnclaimed; any saved UNCLAIMED record sets it, and it is recomputed from
     * weight records only.
     */
    private static boolean hasUnclaimedRecord = false;
    private static ArrayList<DataChangeListener> listeners = new ArrayList<>();
    private static BabyDbManager dbManager = null;

    static {
        // The order matters: reload fills the maps that the two refresh calls then scan for the
        // newest NORMAL record.
        if (dbManager == null) {
            dbManager = BabyDbManager.getInstance();
        }
        reload();
        refreshLatestWeight();
        refreshLatestHeight();
    }

    /**
     * Loads lazily from the database; if none is stored, it stays null and is looked up again on
     * the next call.
     */
    public static Baby getCurrentBaby() {
        if (currentBaby == null) {
            currentBaby = dbManager.getCurrentBaby();
        }
        return currentBaby;
    }

    /**
     * Returns a clone, so callers can edit the copy without changing the cached entry.
     */
    public static BabyData getRecordByTime(int time, int type) {
        BabyData record = null;
        synchronized (lock) {
            if (type == DataType.WEIGHT.getValue()) {
                record = weightRecords.get(time);
            } else if (type == DataType.HEIGHT.getValue()) {
                record = heightRecords.get(time);
            }
        }
        return (BabyData) record.clone();
    }

    /**
     * Returns the cached objects themselves in ascending record time, of every status including
     * DELETED, and skips those recorded before the current baby's birth. For example, with birth
     * 1000 and records at 900 and 1200, only the 1200 record is returned; with no current baby
     * loaded, both are kept.
     */
    public static List<BabyData> listRecords(int type) {
        synchronized (lock) {
            TreeMap<Integer, BabyData> records = null;
            if (type == DataType.WEIGHT.getValue()) {
                records = weightRecords;
            } else if (type == DataType.HEIGHT.getValue()) {
                records = heightRecords;
            }

            List<BabyData> result = new ArrayList<BabyData>();

            BabyData record = null;
            for (Map.Entry<Integer, BabyData> entry : records.entrySet()) {
                record = entry.getValue();
                if (currentBaby != null && record.getRecordTime() < currentBaby.getBirth()) {
                    continue;
                }
                result.add(record);
            }

            return result;
        }

    }

    public static void setCurrentBaby(Baby baby) {
        currentBaby = baby;
    }

    /**
     * Compares profile fields only, ignoring id, user id and update time, so createBaby skips a
     * save whose draft changes nothing visible.
     */
    public static boolean isSameBaby(Baby obj1, Baby obj2) {

        if (obj1.getNickName().equals(obj2.getNickName()) && obj1.getBirth() == obj2.getBirth()
                && obj1.getGender() == obj2.getGender() && obj1.getStatus() == obj2.getStatus()
                && obj1.getPortrait().equals(obj2.getPortrait())
                && obj1.getInitHeight() == obj2.getInitHeight()
                && obj1.getInitWeight() == obj2.getInitWeight()) {
            return true;
        }
        return false;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice; removeListener removes only
     * the first copy.
     */
    public static void addListener(DataChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    /**
     * First fills unset fields: update time from the clock in seconds, NORMAL status and the
     * current baby. Returns false without touching the database when upsertRecord reports no
     * change.
     */
    public static boolean saveRecord(BabyData record) {

        if (record.getUpdateTime() == -1) {
            record.setUpdateTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
        }

        if (record.getStatus() == -1) {
            record.setStatus(RecordStatus.NORMAL.getValue());
        }

        if (record.baby == null) {
            record.baby = getCurrentBaby();
        }

        SaveResult result = upsertRecord(record);

        if (result == SaveResult.NONE) {
            return false;
        }

        // UNCLM_CHANGED means an UNCLAIMED record moved to another status, so the new record is
        // not UNCLAIMED and the check below cannot send event 4 a second time.
        if (result == SaveResult.UNCLM_CHANGED) {
            refreshUnclaimedFlag();
            notifyListeners(4);
        }

        // Runs after upsertRecord has put the record in the map, so a rescan triggered by a
        // deletion already sees the DELETED status.
        updateLatest(record);

        if (RecordStatus.UNCLAIMED.getValue() == record.getStatus()) {
            hasUnclaimedRecord = true;
            notifyListeners(4);
        }

        // Listeners are notified before this write, so they can see cached state that is not
        // stored yet.
        dbManager.saveBabyData(record);

        return true;
    }

    /**
     * Decides whether a write changes anything: xeight, status, isNew and comment must all match,
     * and update time and baby are ignored. A record from the scale always counts as the same, so
     * it never overwrites a record already cached at that time.
     */
    public static boolean isSameRecord(BabyData obj1, BabyData obj2) {

        if (!obj1.fromScale) {
            if (obj1.getXeight() != obj2.getXeight()) {
                return false;
            }

            if (obj1.getStatus() != obj2.getStatus()) {
                return false;
            }

            if (obj1.getIsNew() != obj2.getIsNew()) {
                return false;
            }

            if (!obj1.getComment().equals(obj2.getComment())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a record from string fields and gives defaults to null or empty optional ones.
     * recordTime and xeight go through Integer.valueOf, which throws NumberFormatException on
     * missing or non-numeric text. Unknown type or status names become -1, and the steps after
     * parsing match saveRecord.
     */
    public static boolean createRecord(BabyDataInput input) {

        BabyData record = new BabyData();

        if (input.babyId == null || input.babyId.equals("")) {
            record.baby = getCurrentBaby();
        } else {
            record.baby = getCurrentBaby();
        }

        if (input.updateTime == null || input.updateTime.equals("")) {
            record.setUpdateTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
        } else {
            record.setUpdateTime(Integer.valueOf(input.updateTime));
        }

        if (input.status == null || input.status.equals("")) {
            record.setStatus(RecordStatus.NORMAL.getValue());
        } else {
            record.setStatus(RecordStatus.fromName(input.status));
        }

        if (input.comment == null || input.comment.equals("")) {
            record.setComment("");
        } else {
            record.setComment(input.comment);
        }

        record.setRecordTime(Integer.valueOf(input.recordTime));
        record.setType(DataType.fromName(input.type));
        record.setXeight(Integer.valueOf(input.xeight));
        record.setIsNew(0);

        SaveResult result = upsertRecord(record);

        if (result != SaveResult.NONE) {
            if (result == SaveResult.UNCLM_CHANGED) {
                refreshUnclaimedFlag();
                notifyListeners(4);
            }

            updateLatest(record);

            if (RecordStatus.UNCLAIMED.getValue() == record.getStatus()) {
                hasUnclaimedRecord = true;
                notifyListeners(4);
            }

            dbManager.saveBabyData(record);

            return true;
        }

        return false;
    }

    /**
     * Builds a Baby from string fields. An empty id takes the current baby's id (-1 if there is
     * none), an empty user id comes from UserPrefs, and any gender name other than BOY gives GIRL.
     */
    public static boolean createBaby(BabyDraft draft) {
        Baby baby = new Baby();

        if (draft.id == null || draft.id.equals("")) {
            baby.setId(getCurrentBabyId());
        } else {
            baby.setId(Integer.parseInt(draft.id));
        }

        if (draft.userId == null || draft.userId.equals("")) {
            baby.setUserId(Integer.valueOf(UserPrefs.getInstance().getUserId()));
        } else {
            baby.setUserId(Integer.parseInt(draft.userId));
        }

        if (draft.status == null || draft.status.equals("")) {
            baby.setStatus(RecordStatus.NORMAL.getValue());
        } else {
            baby.setStatus(RecordStatus.fromName(draft.status));
        }

        if (draft.updateTime == null || draft.updateTime.equals("")) {
            baby.setUpdateTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
        } else {
            baby.setUpdateTime(Integer.parseInt(draft.updateTime));
        }

        if (draft.portrait == null || draft.portrait.equals("")) {
            baby.setPortrait("");
        } else {
            baby.setPortrait(draft.portrait);
        }

        if (draft.nickName == null || draft.nickName.equals("")) {
            baby.setNickName("");
        } else {
            baby.setNickName(draft.nickName);
        }

        baby.setBirth(Integer.parseInt(draft.birth));
        baby.setGender(Gender.fromName(draft.gender));
        // Parsed as a float and truncated, so "72.9" stores 72.
        baby.setInitHeight(Float.valueOf(draft.initHeight).intValue());
        baby.setInitWeight(Float.valueOf(draft.initWeight).intValue());

        // Only the current baby is compared and swapped in memory, with event 1; a draft identical
        // to it returns false without saving. Babies with other ids are saved without changing the
        // current baby.
        if (baby.getId() == getCurrentBabyId()) {
            if (getCurrentBaby() != null && isSameBaby(baby, getCurrentBaby())) {
                return false;
            }
            setCurrentBaby(baby);
            notifyListeners(1);
        }

        dbManager.saveBaby(baby);

        return true;
    }

    /**
     * Loads lazily like getCurrentBaby and returns -1 when the database has no current baby.
     */
    public static int getCurrentBabyId() {
        if (currentBaby == null) {
            currentBaby = dbManager.getCurrentBaby();
        }
        return currentBaby == null ? -1 : currentBaby.getId();
    }

    /**
     * day is a day index: record time divided by 86400 seconds. Scans from newest to oldest for a
     * NORMAL record on an earlier day; for example, time 172800 is day 2, so it is found for day 3
     * but not for day 2. Returns the cached object, or null.
     */
    public static BabyData findWeightBefore(int day) {
        synchronized (lock) {
            for (Integer key : weightRecords.descendingKeySet()) {
                BabyData record = weightRecords.get(key);
                if (record.getStatus() == RecordStatus.NORMAL.getValue()
                        && (record.getRecordTime() / 86400) < day) {
                    return record;
                }
            }

            return null;
        }
    }

    /**
     * With no cached record at that time, the result is ADDED, or NONE for a DELETED record since
     * there is nothing to remove; an equal record gives NONE. Otherwise the entry is replaced, so
     * DELETED records stay cached. The result is then UNCLM_CHANGED if an UNCLAIMED record changed
     * status (this wins over deletion), DELETED for a deletion, and REPLACED otherwise.
     */
    private static SaveResult upsertRecord(BabyData record) {
        synchronized (lock) {
            SaveResult result;

            TreeMap<Integer, BabyData> records = null;
            if (record.getType() == DataType.WEIGHT.getValue()) {
                records = weightRecords;
            } else if (record.getType() == DataType.HEIGHT.getValue()) {
                records = heightRecords;
            }

            BabyData oldRecord = records.get(record.getRecordTime());
            if (oldRecord == null) {
                if (record.getStatus() == RecordStatus.DELETED.getValue()) {
                    return SaveResult.NONE;
                }
                records.put(record.getRecordTime(), record);
                return SaveResult.ADDED;
            }

            if (isSameRecord(record, oldRecord)) {
                return SaveResult.NONE;
            }

            records.put(record.getRecordTime(), record);

            if (oldRecord.getStatus() == RecordStatus.UNCLAIMED.getValue()) {
                if (oldRecord.getStatus() != record.getStatus()) {
                    result = SaveResult.UNCLM_CHANGED;
                } else {
                    result = SaveResult.REPLACED;
                }
            } else if (record.getStatus() == RecordStatus.DELETED.getValue()) {
                result = SaveResult.DELETED;
            } else {
                result = SaveResult.REPLACED;
            }

            return result;
        }
    }

    public static void removeListener(DataChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public static BabyData findHeightBefore(int day) {
        synchronized (lock) {
            for (Integer key : heightRecords.descendingKeySet()) {
                BabyData record = heightRecords.get(key);
                if (record.getStatus() == RecordStatus.NORMAL.getValue()
                        && (record.getRecordTime() / 86400) < day) {
                    return record;
                }
            }

            return null;
        }
    }

    /**
     * Scans from newest to oldest and keeps the first NORMAL weight, leaving latestWeight null if
     * there is none.
     */
    public static void refreshLatestWeight() {
        latestWeight = null;
        synchronized (lock) {
            for (Integer key : weightRecords.descendingKeySet()) {
                BabyData record = weightRecords.get(key);
                if (record.getType() == DataType.WEIGHT.getValue()
                        && record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestWeight = record;
                    break;
                }
            }
        }
    }

    // Tracks the newest normal weight/height record and notifies listeners when it changes
    private static synchronized void updateLatest(BabyData record) {
        int EVT_LATEST_WEIGHT = 2;
        int EVT_NONE = 0;
        int EVT_LATEST_HEIGHT = 3;
        int eventType = EVT_NONE;

        // A NORMAL record becomes the latest when none exists or when it is newer; at the latest
        // record's own time, NORMAL replaces it and DELETED triggers a rescan. Older records
        // change nothing. For example, with the latest at 5000, a NORMAL record at 6000 takes over
        // and sends event 2.
        if (record.getType() == DataType.WEIGHT.getValue()) {
            if (latestWeight == null) {
                if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestWeight = record;
                    eventType = EVT_LATEST_WEIGHT;
                }
            } else if (record.getRecordTime() > latestWeight.getRecordTime()) {
                if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestWeight = record;
                    eventType = EVT_LATEST_WEIGHT;
                }
            } else if (record.getRecordTime() == latestWeight.getRecordTime()) {
                if (record.getStatus() == RecordStatus.DELETED.getValue()) {
                    refreshLatestWeight();
                    eventType = EVT_LATEST_WEIGHT;
                } else if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestWeight = record;
                    eventType = EVT_LATEST_WEIGHT;
                }
            }
        } else if (record.getType() == DataType.HEIGHT.getValue()) {
            if (latestHeight == null) {
                if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestHeight = record;
                    eventType = EVT_LATEST_HEIGHT;
                }
            } else if (record.getRecordTime() > latestHeight.getRecordTime()) {
                if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestHeight = record;
                    eventType = EVT_LATEST_HEIGHT;
                }
            } else if (record.getRecordTime() == latestHeight.getRecordTime()) {
                if (record.getStatus() == RecordStatus.DELETED.getValue()) {
                    refreshLatestHeight();
                    eventType = EVT_LATEST_HEIGHT;
                } else if (record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestHeight = record;
                    eventType = EVT_LATEST_HEIGHT;
                }
            }
        }

        if (eventType != EVT_NONE) {
            notifyListeners(eventType);
        }
    }

    public static BabyData getLatestWeight() {
        return latestWeight;
    }

    /**
     * Calls each listener on the caller's thread from a snapshot taken under the list lock, so a
     * listener can add or remove listeners during its callback.
     */
    private static void notifyListeners(int eventType) {
        Object[] listeners = copyListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; ++i) {
                ((DataChangeListener) listeners[i]).onDataChanged(eventType);
            }
        }
    }

    /**
     * Same scan as refreshLatestWeight, applied to the height map.
     */
    public static void refreshLatestHeight() {
        latestHeight = null;
        synchronized (lock) {
            for (Integer key : heightRecords.descendingKeySet()) {
                BabyData record = heightRecords.get(key);
                if (record.getType() == DataType.HEIGHT.getValue()
                        && record.getStatus() == RecordStatus.NORMAL.getValue()) {
                    latestHeight = record;
                    break;
                }
            }
        }
    }

    public static BabyData getLatestHeight() {
        return latestHeight;
    }

    public static boolean hasUnclaimed() {
        return hasUnclaimedRecord;
    }

    /**
     * Empties the record caches and flags but keeps the current baby and the listeners; reload
     * refills the caches from the database.
     */
    public static void clearCache() {
        synchronized (lock) {
            weightRecords.clear();
            heightRecords.clear();
            latestWeight = null;
            latestHeight = null;
            hasUnclaimedRecord = false;
        }
    }

    /**
     * Replaces the caches with the current baby's stored records, and a null list leaves them
     * untouched. A later entry with the same time overwrites an earlier one, and types other than
     * weight and height are dropped. This method only ever sets the unclaimed flag, and only from
     * weight records.
     */
    public static void reload() {
        currentBaby = dbManager.getCurrentBaby();
        List<BabyData> list = dbManager.getBabyDataList(currentBaby);
        if (list != null) {
            weightRecords.clear();
            heightRecords.clear();
            for (int i = 0; i < list.size(); ++i) {
                BabyData data = list.get(i);
                if (data.getType() == DataType.WEIGHT.getValue()) {
                    weightRecords.put(data.getRecordTime(), data);
                    if (data.getStatus() == RecordStatus.UNCLAIMED.getValue()) {
                        hasUnclaimedRecord = true;
                    }
                } else if (data.getType() == DataType.HEIGHT.getValue()) {
                    heightRecords.put(data.getRecordTime(), data);
                }
            }
        }
    }

    /**
     * Sets the flag when any weight record from the baby's birth onward is UNCLAIMED, stopping at
     * the first one; earlier records are ignored, as in listRecords.
     */
    private static void refreshUnclaimedFlag() {
        synchronized (lock) {
            for (Map.Entry<Integer, BabyData> entry : weightRecords.entrySet()) {
                BabyData record = entry.getValue();
                if (currentBaby == null || record.getRecordTime() >= currentBaby.getBirth()) {
                    if (record.getStatus() == RecordStatus.UNCLAIMED.getValue()) {
                        hasUnclaimedRecord = true;
                        return;
                    }
                }

            }
            hasUnclaimedRecord = false;
        }
    }

    /**
     * Returns null instead of an empty array when no listener is registered, and notifyListeners
     * then sends nothing.
     */
    private static Object[] copyListeners() {
        Object[] ret = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                ret = listeners.toArray();
            }
        }
        return ret;
    }

}
