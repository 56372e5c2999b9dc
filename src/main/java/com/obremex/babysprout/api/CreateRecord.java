/*
 * Posts one growth record (record time, type, xeight, status, comment) for a baby. On success it
 * stores the server's copy, including updateTime, through BabyDataManager.createRecord. The
 * boolean constructor lets a caller without a Handler choose whether execute waits.
 */
package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.BabyDataManager;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRecord extends HttpApiBase {
	public CreateRecord(){
		super();
	}
	
	public CreateRecord(boolean blocking) {
		super(blocking);
	}

	public CreateRecord createRecord(BabyDataInput input) {
		f params = new f();
		
		// babyId goes into the path as is, so input.babyId "7" gives a path ending in
		// /baby/7/data; buildAuthorization signs this exact URL.
		String url = "http://api.growth-log.example/baby/" + input.babyId + "/data";
		params.a("Authorization", buildAuthorization(url));
		
		params.b("record", input.recordTime);
		params.b("type", input.type);
		params.b("xeight", input.xeight);
		params.b("status", input.status);
		params.b("comment", input.comment);
		
		send(d.POST, url, params);
		
		setRequestCode(7);

		return this;
	}

	/**
	 * A reply missing any key throws, so nothing is stored and the request ends as failed.
	 */
	@Override
	public void onResponse(String responseInfo) {
		BabyDataInput record = new BabyDataInput();

		try {
			JSONObject json = new JSONObject(responseInfo);
    		
    		record.babyId = json.getString("babyId");
    		record.recordTime = json.getString("recordTime");
    		record.type = json.getString("type");
    		record.xeight = json.getString("xeight");
    		record.updateTime = json.getString("updateTime");
    		record.status = json.getString("status");
    		record.comment = json.getString("comment");
    		
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		BabyDataManager.createRecord(record);
	}
}
