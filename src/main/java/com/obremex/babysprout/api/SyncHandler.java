/*
 * Runs the sync sequence when message 12 arrives: download babies, upload changed babies, upload
 * new records, download the current baby's records, upload changed records, then report success
 * through SyncManager.applyState(2). Every request is built with the no-argument constructor, so
 * each execute blocks until its reply is handled and the steps run strictly one after another on
 * this Handler's thread. The first failing step reports state 3 and stops the rest. Message -1,
 * which ApiCallback sends when a Handler-based request errors, also reports failure.
 */
package com.obremex.babysprout.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.BabyDbManager;
import com.obremex.babysprout.db.BabyDraft;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.Gender;
import com.obremex.babysprout.db.RecordStatus;

import java.util.List;

@SuppressLint("HandlerLeak") 
class SyncHandler extends Handler {
	
	final SyncManager manager;
	
	public SyncHandler(SyncManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		
		// ApiCallback puts the error text in obj; it is not used here.
		case -1:
			manager.applyState(3);
			break;
			
		// start syncing
		case 12:
		{
			boolean result = false;
			Log.d("SyncData", "Start getting babies");
			// Downloading first means the server's babies are stored before local changes are
			// sent.
			result = new FetchBabies().fetchBabies().execute() == RequestState.successful;
			if (!result) {
				manager.applyState(3);
				break;
			}

			List<Baby> babiesModified = BabyDbManager.getInstance().getBabiesToUpload();
			for (int i = 0; i < babiesModified.size(); i ++) {
				Baby babyModified = babiesModified.get(i);
				Log.d("SyncData", "Now trying to upload baby modifications, babyId: " + babyModified.getId());
				BabyDraft babyToUpload = new BabyDraft();
				// Numeric fields are sent as their String.valueOf text, so an id of 7 becomes "7";
				// gender goes through Gender.nameOf.
				babyToUpload.id = String.valueOf(babyModified.getId());
				babyToUpload.nickName = babyModified.getNickName();
				babyToUpload.birth = String.valueOf(babyModified.getBirth());
				babyToUpload.gender = Gender.nameOf(babyModified.getGender());
				babyToUpload.initHeight = String.valueOf(babyModified.getInitHeight());
				babyToUpload.initWeight = String.valueOf(babyModified.getInitWeight());
				
				result = new UpdateBaby().updateBaby(babyToUpload).execute() == RequestState.successful;
				// A failed upload returns at once, skipping later babies and all record steps.
				if (!result){
					manager.applyState(3);
					return;
				}
			}
			
			Log.d("SyncData", "Uploading new created baby data");
			List<BabyData> newBabiesData = BabyDbManager.getInstance().getNewBabyData();
			// A null list from getNewBabyData is treated as empty.
			for (int i = 0; (newBabiesData != null) && (i < newBabiesData.size()); i++) {
				BabyData babyNewData = newBabiesData.get(i);
				BabyDataInput recordUploading = new BabyDataInput();
				recordUploading.babyId = String.valueOf(babyNewData.baby.getId());
				recordUploading.recordTime = String.valueOf(babyNewData.getRecordTime());
				recordUploading.type = DataType.nameOf(babyNewData.getType());
				recordUploading.xeight = String.valueOf(babyNewData.getXeight());
				recordUploading.status = RecordStatus.nameOf(babyNewData.getStatus());
				// The comment is always sent as the empty string.
				recordUploading.comment = "";
				
				result = new CreateRecord().createRecord(recordUploading).execute() == RequestState.successful;
				if (!result){
					manager.applyState(3);
					return;
				}
			}

			Log.d("SyncData", "Getting baby data");
			// With no baby yet (id -1) there are no records to fetch.
			result = BabyDataManager.getCurrentBabyId() == -1
					|| new FetchRecords().fetchRecords(BabyDataManager.getCurrentBabyId()).execute() == RequestState.successful;
			// A failed download stops the sequence before modified records are uploaded.
			if (!result) {
				manager.applyState(3);
				break;
			}
			
			Log.d("SyncData", "Uploading modified baby data");
			List<BabyData> babiesDataModified = BabyDbManager.getInstance().getBabyDataToUpload();
			// UpdateRecord chooses DELETE when the status text equals
			// RecordStatus.DELETED.toString().
			for (int i = 0; i < babiesDataModified.size(); i++) {
				BabyData babyDataModified = babiesDataModified.get(i);
				BabyDataInput recordUploading = new BabyDataInput();
				recordUploading.babyId = String.valueOf(babyDataModified.baby.getId());
				recordUploading.recordTime = String.valueOf(babyDataModified.getRecordTime());
				recordUploading.type = DataType.nameOf(babyDataModified.getType());
				recordUploading.xeight = String.valueOf(babyDataModified.getXeight());
				recordUploading.status = RecordStatus.nameOf(babyDataModified.getStatus());
				recordUploading.comment = "";
				
				result = new UpdateRecord().updateRecord(recordUploading).execute() == RequestState.successful;
				if (!result){
					manager.applyState(3);
					return;
				}
			}
			
			// Reached only after every step has succeeded.
			manager.applyState(2);
		}
			
			break;
	
		default:
			break;
		}
	}
}
