/*
 * Process-wide owner of sync state. It starts a SyncThread and takes its SyncHandler; requestSync
 * or refreshAndSync mark the sync as started and start the work, and SyncHandler reports the end
 * through applyState. Each state change notifies the registered SyncCallback listeners by
 * iterating a snapshot array, so a listener can add or remove listeners during a callback.
 */
package com.obremex.babysprout.api;

import android.util.Log;

import com.obremex.babysprout.db.BabyDbManager;

import java.util.ArrayList;

public class SyncManager {
	private static SyncManager instance = null;
	private ArrayList<SyncCallback> listeners = new ArrayList<SyncCallback>();

	// 0: idle, 1: started, 2: finished, 3: failed
	private volatile int state = 0;
	private SyncThread thread;
	private SyncHandler handler;
	
	private SyncManager() {
		thread = new SyncThread(this);
		thread.start();
		handler = thread.getSyncer();
	}
	
	/**
	 * Notifies listeners for 1, 2 and 3, and clears both sets of upload flags on every call,
	 * whatever newState is.
	 */
	void applyState(int newState) {
		state = newState;
		if (newState == 1)
			notifyStart();
		else if (newState == 2)
			notifySuccess();
		else if (newState == 3)
			notifyFailure();

		// Clear the data flagged to upload
		BabyDbManager.getInstance().clearBabiesToUpload();
		BabyDbManager.getInstance().clearBabyDataToUpload();
	}
	
	public synchronized static SyncManager getInstance() {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}
	
	public void addListener(SyncCallback listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(SyncCallback listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public synchronized void refreshAndSync() {
		// While a sync is at state 1 the call does nothing, so overlapping requests merge into the
		// running one.
		if (state != 1) {
			applyState(1);
			TokenRequest request = new TokenRequest(handler);
			Log.d("SyncData", "Refresh token first");

			request.refreshToken().execute();
		}
	}
	
	public synchronized void requestSync() {
		if (state != 1) {
			applyState(1);
			// 12 starts the sync sequence in SyncHandler
			handler.sendEmptyMessage(12);
		}
	}
	/**
	 * Returns null when no listener is registered, which the notify methods skip.
	 */
	private Object[] snapshotListeners() {
		Object[] local = null;
		synchronized(listeners) {
			if (listeners.size() > 0)
				local = listeners.toArray();
		}
		return local;
	}
	
	private void notifyStart() {
		Object[] local = snapshotListeners();
		if (local != null) {
			for (int i = 0; i < local.length; i ++) {
				((SyncCallback)local[i]).onStart();
			}
		}
	}

	private void notifySuccess() {
		Object[] local = snapshotListeners();
		if (local != null) {
			for (int i = 0; i < local.length; i ++) {
				((SyncCallback)local[i]).onSuccess();
			}
		}
	}

	private void notifyFailure() {
		Object[] local = snapshotListeners();
		if (local != null) {
			for (int i = 0; i < local.length; i ++) {
				((SyncCallback)local[i]).onFailure();
			}
		}
	}
}
