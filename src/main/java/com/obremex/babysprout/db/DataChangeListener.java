/*
 * Receives BabyDataManager's integer event codes when cached data changes.
 */
package com.obremex.babysprout.db;

public interface DataChangeListener {

    void onDataChanged(int eventType);

}
