/*
 * Downloads all records of one baby with a signed GET and stores each element of the returned
 * array through BabyDataManager.createRecord. It is built only with the blocking constructor, so
 * execute returns once every record has been written or the request has failed.
 */
package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRecords extends HttpApiBase {
	public FetchRecords fetchRecords(int babyId) {
		f params = new f();
		
		// babyId is an int here, so id 7 yields a path ending in /baby/7/data.
		String url = "http://api.growth-log.example/baby/" + babyId + "/data";
		params.a("Authorization", buildAuthorization(url));
		send(d.GET, url, params);
		setRequestCode(6);

		return this;
	}

	/**
	 * A malformed element aborts the loop midway; records before it stay stored.
	 */
	@Override
	public void onResponse(String responseInfo) {
		BabyDataInput record = new BabyDataInput();
		
		try {
	    	JSONArray jsonRecords = new JSONArray(responseInfo);
	    	
	        // Store each record
	    	for (int i = 0; i < jsonRecords.length(); i++) {
	    		JSONObject json = jsonRecords.getJSONObject(i);

	    		record.babyId = json.getString("babyId");
	    		record.recordTime = json.getString("recordTime");
	    		record.type = json.getString("type");
	    		record.xeight = json.getString("xeight");
	    		record.updateTime = json.getString("updateTime");
	    		record.status = json.getString("status");
	    		record.comment = json.getString("comment");
	    		
	    		BabyDataManager.createRecord(record);
	    	}
	        
    	}catch(JSONException e){
    		throw new RuntimeException(e);
    	}
	}
}
