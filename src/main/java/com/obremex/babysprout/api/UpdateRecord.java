/*
 * Uploads a change to one record, addressed in the URL by baby id, record type and record time. A
 * record whose status equals RecordStatus.DELETED.toString() is removed with DELETE and no body
 * fields; any other record is sent with PUT carrying xeight, status and comment. onResponse reads
 * method to tell the two cases apart.
 */
package com.obremex.babysprout.api;

import com.obremex.babysprout.db.BabyDataInput;
import com.obremex.babysprout.db.RecordStatus;
import com.lidroid.xutils.c.b.d;
import com.lidroid.xutils.c.f;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecord extends HttpApiBase {
	public UpdateRecord(){
		super();
	}
	
	public UpdateRecord(boolean blocking) {
		super(blocking);
	}

	public UpdateRecord updateRecord(BabyDataInput input) {
		f params = new f();
		
		// For example, babyId "7", type "T" and recordTime "100" give a path ending in
		// /baby/7/T/100.
		String url = "http://api.growth-log.example/baby/" + input.babyId + "/" + input.type + "/" + input.recordTime;
		
		params.a("Authorization", buildAuthorization(url));
		
		d requestMethod = d.PUT;
		// A null status throws here, before anything is sent.
		if (input.status.equals(RecordStatus.DELETED.toString())) {
			requestMethod = d.DELETE;
		}
		else {
			params.b("xeight", input.xeight);
			params.b("status", input.status);
			params.b("comment", input.comment);
		}
		
		send(requestMethod, url, params);
		setRequestCode(8);

		return this;
	}

	@Override
	public void onResponse(String responseInfo) {
		// if it is deleting record
		if (method == d.DELETE) {
			return;
		}
		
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
			e.printStackTrace();
		}
	}
}
