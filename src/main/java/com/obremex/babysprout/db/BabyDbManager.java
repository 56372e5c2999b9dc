/*
 * Keeps one shared instance that reconciles incoming Baby and BabyData records with the locally
 * stored ones by comparing their update times. When the incoming record is newer it is handed to
 * dbUtils. When the stored one is newer, the stored copy is queued in one of two lists, which a
 * caller reads through the getters and later empties with the clear methods. The read methods find
 * the current user's baby from the user ID in UserPrefs, then that baby's records or its records
 * flagged is_new.
 */
package com.obremex.babysprout.db;

import android.content.Context;
import android.util.Log;

import com.obremex.babysprout.util.ContextUtil;
import com.obremex.babysprout.util.UserPrefs;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来管理Baby与BabyData数据的数据库读写操作，
 */
public class BabyDbManager {
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static BabyDbManager instance; 
	/**
	 * Gates only the Log.d lines that report which side of an update-time comparison won.
	 */
	private boolean debugLogging = true;
	private String tag = "DbOps";
	
	// 本地数据库中比传入数据更新的记录，需要上传到服务器
	private List<Baby> babiesToUpload = new ArrayList<Baby>();
	/**
	 * Both queues grow across save calls and are emptied only by the matching clear method.
	 */
	private List<BabyData> babyDataToUpload = new ArrayList<BabyData>();
	
	private Context context;
	private DbUtils dbUtils;
	
	/**
	 * Private, so getInstance is the only way to build one; the context comes from ContextUtil.
	 */
	private BabyDbManager(){
		context = ContextUtil.getInstance();
		dbUtils = DbUtils.create(context);
		dbUtils.a(true);
	}
	
	/** 获取单例 */
	public static synchronized BabyDbManager getInstance() { 
    	if (instance == null) { 
    		instance = new BabyDbManager(); 
        } 
        return instance; 
    }
	
	/** 存储baby到本地数据库 */
	public synchronized void saveBaby(Baby baby) {
		try {
			// Comparison example: an incoming updateTime of 200 against a stored 100 passes the
			// baby on, while 100 against a stored 200 queues the stored copy. Equal times do
			// nothing.
			Baby dbBaby = dbUtils.a(Baby.class, baby.getId());
			if (dbBaby == null) {
				// Need to add baby into database
				if (baby.getStatus() == RecordStatus.NORMAL.getValue()) {
					dbUtils.b(baby);
				}
			}
			else if (baby.getUpdateTime() > dbBaby.getUpdateTime()){
				// baby在DB中存在，但是DB中的baby要旧，则更新baby的信息
				if(debugLogging){
					Log.d(tag, "Write Baby to DB, " + baby.getUpdateTime() + ":" + dbBaby.getUpdateTime());
				}
				dbUtils.a(baby); // Need to update baby info
			}
			else if(baby.getUpdateTime() < dbBaby.getUpdateTime()){
				// baby在DB中存在，但是DB中的Baby较新，那么需要将DB中baby的新数据上传到服务器
				if (debugLogging) {
					Log.d(tag, "Need to upload Baby, " + baby.getUpdateTime() + ":" + dbBaby.getUpdateTime());
				}
				babiesToUpload.add(dbBaby);
			}
		} catch (DbException e) { 
			e.printStackTrace(); 
		}
	}
	
	/** 存储baby的record数据到本地数据库 */
	public synchronized void saveBabyData(BabyData data) {
		try {
			// A stored record matches when baby_id, record_time and type are all equal. data.baby
			// must be non-null, or the getId call throws NullPointerException.
			Selector selector = Selector.from(BabyData.class)
					.a("baby_id", "=", data.baby.getId())
					.a(WhereBuilder.b("record_time", "=", data.getRecordTime()))
					.a(WhereBuilder.b("type", "=", data.getType()));
			BabyData dbBabyData = dbUtils.a(selector);
			if (dbBabyData == null) {
				// Need to add baby data into database
				if (data.getStatus() != RecordStatus.DELETED.getValue()) {
					dbUtils.b(data);
				}
			}
			else{
				// Copies the stored row's id onto the incoming object before it is passed on.
				data.setId(dbBabyData.getId());
				// A differing is_new flag takes priority, so the incoming data is passed on even
				// when its update time is older.
				if (data.getIsNew() != dbBabyData.getIsNew()){
					// Need to update babyData info. 存储新的数据数据
					dbUtils.a(data);
				}
				else if (data.getUpdateTime() > dbBabyData.getUpdateTime()){
					// Need to update babyData info. 存储新的数据数据
					if(debugLogging){
						Log.d(tag, "Write BabyData to DB, " + data.getUpdateTime() + ":" + dbBabyData.getUpdateTime());
					}
					dbUtils.a(data); // Need to update babyData
				}
				else if (data.getUpdateTime() < dbBabyData.getUpdateTime()){
					// 因为服务器上的Baby Data是旧的，所以需要将客户数据库中的新的数据上传服务器
					if(debugLogging){
						Log.d(tag, "Need to upload BabyData, " + data.getUpdateTime() + ":" + dbBabyData.getUpdateTime());
					}
					babyDataToUpload.add(dbBabyData);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 读取当前用户的ID，查找该用户对应的baby */
	public Baby getCurrentBaby(){
		Baby baby = null;
		String userId = UserPrefs.getInstance().getUserId();
		// An empty user ID returns null without querying.
		if(userId.equals(""))
			return baby;
		
		try {
			// A non-numeric user ID ends in the caught NumberFormatException, and null is
			// returned.
			int id = Integer.parseInt(userId);
			List<Baby> babies = dbUtils.b(Selector.from(Baby.class).a("user_id", "=", id));
			// When several babies share the user ID, only the first returned is used.
			if (babies!= null && babies.size() != 0){
				// 读取的时候，总是只会读取一个用户对应的baby
				baby = babies.get(0);
			}
		} catch (NumberFormatException e){
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return baby;
	}
	
	/** 从baby中反向读取Record数据 */
	public List<BabyData> getBabyDataList(Baby baby){
		// Stays null when the baby is null or the read throws DbException.
		List<BabyData> babyDataList = null;
		if (baby == null) {
			Log.e(tag, "baby does not exist!");
		}
		else {
			try {
				babyDataList = baby.babyData.a();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return babyDataList;
	}
	
	/**
	 * Returns the live list rather than a copy, so entries stay until clearBabiesToUpload is
	 * called.
	 */
	public List<Baby> getBabiesToUpload(){
		return babiesToUpload;
	}
	
	public void clearBabiesToUpload(){
		babiesToUpload.clear();
	}
	
	public List<BabyData> getBabyDataToUpload(){
		return babyDataToUpload;
	}
	
	public void clearBabyDataToUpload(){
		babyDataToUpload.clear();
	}

	/**
	 * Stays null when there is no current baby or the query throws. Otherwise it holds the current
	 * baby's rows with is_new equal to 1.
	 */
	public List<BabyData> getNewBabyData() {
		List<BabyData> newBabyData = null;
		Baby baby = getCurrentBaby();
		if (baby != null) {
			Selector selector = Selector.from(BabyData.class)
					.a("baby_id", "=", baby.getId())
					.a(WhereBuilder.b("is_new", "=", 1));
			try {
				newBabyData = dbUtils.b(selector);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return newBabyData;
	}
}
